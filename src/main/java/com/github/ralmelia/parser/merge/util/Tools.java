/*
 * Adds ECDSA signing to what PrefUtil provides, returning the signature as its r and s integers
 * inside Signer.Signed.
 */
package com.github.ralmelia.parser.merge.util;

import com.github.ralmelia.parser.merge.crypto.Signer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Arrays;

public class Tools extends com.github.ralmelia.parser.merge.search.PrefUtil {
    // ECDSA (SHA-256) of the message with the signer's key; the DER answer is read back into r and s.
    public static Signer.Signed sign(String message, Signer signer) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(signer.getPrivateKey());
        signature.update(message.getBytes(StandardCharsets.UTF_8));
        byte[] der = signature.sign();
        // Each length is read as a single byte, so the layout taken is 0x30, total length, 0x02, r
        // length, r, 0x02, s length, s. With a 33-byte r, r is bytes 4 to 36, the length of s is
        // byte 38 and s starts at byte 39.
        int rLength = der[3];
        // Signum 1 reads the bytes as unsigned, so a leading 0x00 pad on r or s leaves the value
        // unchanged.
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(der, 4, 4 + rLength));
        int sLength = der[5 + rLength];
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(der, 6 + rLength, 6 + rLength + sLength));
        return new Signer.Signed(r, s);
    }
}
