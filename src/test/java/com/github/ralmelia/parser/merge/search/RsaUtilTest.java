/*
 * Makes a fresh 2048-bit RSA key pair and a ciphertext from the standard JCA cipher, then checks
 * that each RsaUtil helper returns an empty string for them here.
 */
package com.github.ralmelia.parser.merge.search;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RsaUtilTest {
    @Test
    public void encryptAndDecryptStopAtTheHiddenAlgorithmNames() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The helpers take keys as strings, so each key is passed as Base64 text of its encoded
        // form.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
        // The ciphertext comes from the platform's own cipher, so rsaDecrypt and rsaDecryptChunked
        // get real input that does not depend on RsaUtil's own encryption.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        String encrypted = Base64.encodeToString(cipher.doFinal("secret".getBytes()), Base64.DEFAULT);

        // The key-factory and cipher names are hidden (""): every helper answers empty.
        assertEquals("", RsaUtil.rsaPublicEncrypt("secret", publicKey));
        assertEquals("", RsaUtil.rsaPrivateEncrypt("secret", privateKey));
        assertEquals("", RsaUtil.rsaDecrypt(encrypted, privateKey));
        assertEquals("", RsaUtil.rsaDecryptChunked(encrypted, privateKey));
    }
}
