/*
 * Groups small stateless helpers: a multipart form POST over OkHttp, hex and byte conversion, a
 * symmetric cipher pair whose algorithm name comes from TextCodec, Jsoup parsing and ByteKey
 * construction. Each call builds its own client, cipher or random source, so nothing is shared
 * between calls. The network and cipher paths print failures and return an empty string or empty
 * byte array instead of throwing, so callers must read an empty result as an error.
 */
package com.github.ralmelia.parser.merge.search;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import com.github.ralmelia.parser.merge.key.ByteKey;
import com.github.ralmelia.spider.merge.TextCodec;

import java.math.BigInteger;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class CipherUtil {

    /**
     * Builds a new OkHttpClient per call and sends one header plus three form fields in a
     * multipart body. It returns the response body text, or "" on a non-success status or any
     * exception.
     */
    public static String postMultipart(String url, String firstPart, String secondPart, String thirdPart, String headerValue) {
        OkHttpClient client = new OkHttpClient();
        MediaType MEDIA_TYPE = MultipartBody.FORM;
        // The boundary is a decoded prefix followed by ten random decimal digits from
        // getRandomNumber.
        String boundary = TextCodec.decode("") + getRandomNumber(10);


        Request request = new Request.Builder()
                .url(url)
                .addHeader(TextCodec.decode(""), headerValue)
                .post(new MultipartBody.Builder(boundary)
                        .setType(MEDIA_TYPE)
                        .addFormDataPart(TextCodec.decode(""), firstPart)
                        .addFormDataPart(TextCodec.decode(""), secondPart)
                        .addFormDataPart(TextCodec.decode(""), thirdPart)
                        .build())
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                return response.body().string();

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    /**
     * Appends count digits 0–9 one at a time, so count 0 gives "" and count 10 gives a
     * 10-character string such as "4071938265".
     */
    private static String getRandomNumber(int count) {
        String chars = "";
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            chars = StringUtil2.builderOf(chars).append(String.valueOf(random.nextInt(10))).toString();
        }
        return chars;
    }
    /**
     * BigInteger.toByteArray may add a leading sign byte or drop leading zero bytes, so the value
     * is right-aligned into ceil(len/2) bytes. For example, "0001" gives {0x01}, which is copied
     * to index 1 of a 2-byte array, giving {0x00,0x01}. Likewise "ff" gives {0x00,0xff}, and only
     * the last byte is kept. Empty or non-hex input throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bigInteger = new BigInteger(hex, 16).toByteArray();
        byte[] bytes = new byte[(hex.length() + 1) / 2];
        int length = Math.min(bigInteger.length, bytes.length);
        System.arraycopy(bigInteger, bigInteger.length - length, bytes, bytes.length - length, length);
        return bytes;
    }

    /**
     * Key bytes come from the key string in the platform default charset, and the plaintext is
     * decoded the same way. Any failure prints and returns "".
     */
    public static String symmetricDecrypt(String key, byte[] data) {
        String algorithm = TextCodec.decode("");
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), algorithm);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decryptedBytes = cipher.doFinal(data);
            return new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Mirror of symmetricDecrypt with the same key handling. On any failure it returns an empty
     * array instead of ciphertext.
     */
    public static byte[] symmetricEncrypt(String data, String keySt) {
        String algorithm = TextCodec.decode("");
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keySt.getBytes(), algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return "".getBytes();
        }
    }
    /**
     * The mask with 0xFF makes negative bytes print as two hex digits, and single digits get a
     * leading '0'. For example, {0x0a, (byte)0xf3} gives "0af3". For even-length hex input,
     * hexToBytes reverses this.
     */
    public static String bytesToHex(byte[] in) {
        StringBuilder sb = new StringBuilder();
        String hex;
        for(byte b : in) {
            hex = Integer.toHexString(b & 0xFF);
            if(hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
    public static Document getSource(String html) {
        return Jsoup.parse(html);
    }
    public static ByteKey newByteKey(BigInteger n, int k) {
        // The format pattern is assembled from two decoded pieces around the number k*2, so k=16
        // inserts "32". The formatted text of n is then parsed by hexToBytes and must therefore
        // contain only hex digits.
        String key = String.format(new StringBuilder(TextCodec.decode("")).append(String.valueOf(k * 2)).append(TextCodec.decode("")).toString(), n);
        return new ByteKey(CipherUtil.hexToBytes(key));
    }
    /**
     * Keeps only the low 8 bits, so 300 (0x12C) becomes (byte)44.
     */
    public static byte[] toByte(int value) {
        return new byte[]{(byte)value};
    }
}
