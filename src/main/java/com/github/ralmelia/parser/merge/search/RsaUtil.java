/*
 * Wraps javax.crypto public-key operations on Base64 text. Each method decodes a Base64 key into a
 * PKCS#8 private or X.509 public key spec and builds the key through a KeyFactory whose algorithm
 * name comes from TextCodec. It then runs a Cipher and returns the result as a string, with
 * encryption output Base64-encoded. Any exception is printed and turned into "", so an empty
 * return signals failure. mixBits is a separate bit-mixing helper.
 */
package com.github.ralmelia.parser.merge.search;

import android.util.Base64;

import com.github.ralmelia.spider.merge.TextCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtil {
    /**
     * Splits the decoded ciphertext into 256-byte pieces, passes each to its own doFinal, and
     * concatenates the outputs. A failed key parse is only printed, which leaves privateKey null
     * for the init call.
     */
    public static String rsaDecryptChunked(String data, String key) {
        PrivateKey privateKey = null;
        try {
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            privateKey = KeyFactory.getInstance(TextCodec.decode("")).generatePrivate(privateKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Cipher cipher = Cipher.getInstance(TextCodec.decode(""));
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            InputStream ins = new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT));
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int bufl;
            // ByteArrayInputStream.read fills all 256 bytes except possibly for the final piece.
            while ((bufl = ins.read(buf)) != -1) {
                byte[] block = null;
                if (buf.length == bufl) {
                    block = buf;
                } else {
                    // A shorter final piece is copied into an exact-size array so that doFinal
                    // sees no stale bytes from the previous block.
                    block = new byte[bufl];
                    for (int i = 0; i < bufl; i++) {
                        byte item = buf[i];
                        block[i] = item;
                    }
                }
                writer.write(cipher.doFinal(block));
            }
            return new String(writer.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Only the low 32 bits of x are read, split into 16-bit halves a and b, with c their sum and d
     * their XOR. Every intermediate is cast to short. The first term lands in the low bits as a
     * sign-widened short, the d-based term is shifted up 16 bits and the c-based term up 32.
     */
    public static long mixBits(long x) {
        short a = (short) (x & 0xffff);
        short b = (short) ((x >>> 16) & 0xffff);
        short c = (short) (a + b);
        short d = (short) (a ^ b);
        return (short) ((short) ((short) (a >>> 19 | a << 13) ^ d) ^ d << 5)
                | ((short) (d >>> 22 | d << 10) | (long) (short) ((short) (c << 9 | c >>> 23) + a) << 16) << 16;
    }
    /**
     * Unlike rsaDecryptChunked, passes the whole decoded ciphertext to a single doFinal call.
     */
    public static String rsaDecrypt(String content, String key) {
        try {
            byte[] contentBuf = Base64.decode(content, Base64.DEFAULT);
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance(TextCodec.decode(""));
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            Cipher cipher = Cipher.getInstance(TextCodec.decode(""));
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            byte[] result = cipher.doFinal(contentBuf);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Uses a public key built from a decoded string instead of a parameter. Base64.DEFAULT wraps
     * its output, so the returned text can contain line breaks.
     */
    public static String rsaEncryptDefault(String str) {
        try {
            String publicKey = TextCodec.decode("");
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance(TextCodec.decode(""));
            PublicKey rSAPublicKey = keyFactory.generatePublic(publicKeySpec);
            Cipher cipher = Cipher.getInstance(TextCodec.decode(""));
            cipher.init(Cipher.ENCRYPT_MODE, rSAPublicKey);
            return new String(Base64.encode(cipher.doFinal(str.getBytes()), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Encrypts with the private key; the plaintext bytes use the platform default charset.
     */
    public static String rsaPrivateEncrypt(String content, String key) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance(TextCodec.decode(""));
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            Cipher cipher = Cipher.getInstance(TextCodec.decode(""));
            cipher.init(Cipher.ENCRYPT_MODE, priKey);
            return new String(Base64.encode(cipher.doFinal(content.getBytes()), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static String rsaPublicEncrypt(String code, String pubKey) {
        try {
            X509EncodedKeySpec publicKey = new X509EncodedKeySpec(Base64.decode(pubKey, Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance(TextCodec.decode(""));
            PublicKey key = keyFactory.generatePublic(publicKey);
            Cipher cipher = Cipher.getInstance(TextCodec.decode(""));
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Here the plaintext bytes use a charset named by TextCodec, and an unsupported name
            // lands in the catch and returns "".
            return new String(Base64.encode(cipher.doFinal(code.getBytes(TextCodec.decode(""))), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
