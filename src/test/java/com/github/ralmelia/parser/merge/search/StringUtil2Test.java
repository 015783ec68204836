/*
 * Covers StringUtil2's file-name helpers, its episode-sort switches, its MD5 digest, AES
 * decryption and subtitle byte conversion. The sort test writes the static flags singleGroup and
 * smallList and resets both in a finally block, because they are shared by every caller in the
 * process.
 */
package com.github.ralmelia.parser.merge.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

@RunWith(RobolectricTestRunner.class)
public class StringUtil2Test {
    @Test
    public void extensionAndSubtitleRules() {
        // Only the last extension is removed; the dotted episode tag stays.
        assertEquals("Show.S01E02", StringUtil2.removeExt("Show.S01E02.mkv"));
        // A name whose only dot is the first character is kept whole, so a dotfile is not reduced
        // to nothing.
        assertEquals(".profile", StringUtil2.removeExt(".profile"));
        // Accepts a bare extension; the next lines add an upper-case extension after a name and an
        // extension at the end of a URL path.
        assertTrue(StringUtil2.isSubtitle("srt"));
        assertTrue(StringUtil2.isSubtitle("Show 01.ASS"));
        assertTrue(StringUtil2.isSubtitle("http://host/sub/01.vtt"));
        assertFalse(StringUtil2.isSubtitle("Show 01.mkv"));
        assertTrue(StringUtil2.isMediaFile("Show 01.mkv"));
    }

    @Test
    public void episodeNumbersArePaddedOnlyInALongListingOfOneSeries() {
        // Group 1 is the text before the number, including its trailing space, and group 2 is the
        // number itself.
        Matcher matcher = StringUtil2.namePattern.matcher("Show 12 1080p.mp4");
        assertTrue(matcher.find());
        assertEquals("Show ", matcher.group(1));
        assertEquals("12", matcher.group(2));
        try {
            StringUtil2.singleGroup = true;
            StringUtil2.smallList = false;
            // With one series and a long list, 2 sorts before 10 in plain string comparison, so
            // the number has been padded.
            assertTrue(StringUtil2.toSortable("Show 2.mp4").compareTo(StringUtil2.toSortable("Show 10.mp4")) < 0);
            StringUtil2.smallList = true;
            // In a small list the name is returned unchanged.
            assertEquals("Show 2.mp4", StringUtil2.toSortable("Show 2.mp4"));
            StringUtil2.singleGroup = false;
            StringUtil2.smallList = false;
            // With more than one series the name is also left as it is.
            assertEquals("Show 2.mp4", StringUtil2.toSortable("Show 2.mp4"));
        } finally {
            StringUtil2.singleGroup = false;
            StringUtil2.smallList = false;
        }
    }

    @Test
    public void digestIsLowerCaseHexMd5() {
        // The known MD5 digest of "abc", written in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil2.hash("abc"));
    }

    @Test
    public void aesDecryptReversesCbcEncryption() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal("{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        // Decrypts what a standard AES/CBC/PKCS5Padding cipher produced with the same key and IV.
        assertEquals("{\"code\":0}", new String(StringUtil2.aesDecrypt(encrypted, key, iv), StandardCharsets.UTF_8));
    }

    @Test
    public void subtitleBytesAreServedAsUtf8() {
        byte[] utf8 = "1\n00:00:01,000 --> 00:00:02,000\n第一集\n".getBytes(StandardCharsets.UTF_8);
        // UTF-8 input comes back as the very same array, not a copy.
        assertSame(utf8, StringUtil2.convertBytes(utf8));
        byte[] gbk = "第一集".getBytes(Charset.forName("GBK"));
        // GBK bytes are re-encoded so the output is the UTF-8 form of the same text.
        assertArrayEquals("第一集".getBytes(StandardCharsets.UTF_8), StringUtil2.convertBytes(gbk));
        byte[] utf16 = "\uFEFF第一集".getBytes(StandardCharsets.UTF_16LE);
        // UTF-16LE input that starts with a byte order mark comes back as UTF-8 without the mark.
        assertEquals("第一集", new String(StringUtil2.convertBytes(utf16), StandardCharsets.UTF_8));
    }
}
