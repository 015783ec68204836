/*
 * Creates one P-256 key pair per instance and exposes it in the fixed-width forms the signed
 * session needs: the public point as 65 uncompressed bytes, and a signature's r and s packed into
 * one number. Both forms rely on copy to right-align each coordinate in a 32-byte slot.
 */
package com.github.ralmelia.parser.merge.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;

// A fresh EC key pair (P-256) for the signed device session; Tools.sign signs with it.
public class Signer {
    private final KeyPair keyPair;

    public Signer() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        keyPair = generator.generateKeyPair();
    }

    public PublicKey getPublicKey() {
        return new PublicKey(((ECPublicKey) keyPair.getPublic()).getW());
    }

    public PrivateKey getPrivateKey() {
        return keyPair.getPrivate();
    }

    public static class PublicKey {
        private final ECPoint point;

        PublicKey(ECPoint point) {
            this.point = point;
        }

        public PublicKey getPoint() {
            return this;
        }

        // The uncompressed point: 0x04, then x and y in 32 bytes each.
        public byte[] getEncoded() {
            byte[] encoded = new byte[65];
            encoded[0] = 4;
            copy(point.getAffineX(), encoded, 1);
            copy(point.getAffineY(), encoded, 33);
            return encoded;
        }
    }

    // A signature read as one number: a leading byte 1, then r and s in 32 bytes each, so that its
    // 65 bytes always end in r and s.
    public static class Signed {
        private final BigInteger signature;

        public Signed(BigInteger r, BigInteger s) {
            byte[] bytes = new byte[65];
            bytes[0] = 1;
            copy(r, bytes, 1);
            copy(s, bytes, 33);
            signature = new BigInteger(1, bytes);
        }

        public BigInteger getSignature() {
            return signature;
        }
    }

    /**
     * Right-aligns the value in 32 bytes at offset, keeping only its low 32 bytes. toByteArray of
     * a 256-bit number with its top bit set gives 33 bytes with a leading 0, which is dropped. A
     * short value such as 5 (one byte) lands in the last byte, with the zeros before it coming
     * from the freshly allocated array.
     */
    static void copy(BigInteger value, byte[] out, int offset) {
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, out, offset + 32 - length, length);
    }
}
