/*
 * Collects static helpers for file names, text encoding, hashing and sizes. Sorting depends on two
 * static flags, singleGroup and smallList, which all callers share; callers must set them before
 * sorting because toSortable reads them on every call. Several methods are aliases that forward to
 * one implementation.
 */
package com.github.ralmelia.parser.merge.search;

import android.app.Activity;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;

import com.github.ralmelia.parser.merge.session.Builders;
import com.github.ralmelia.spider.Init;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtil2 {
    // group 1: the name in front of the episode number, group 2: the number
    public static final Pattern namePattern = Pattern.compile("^(\\D*)(\\d+)");
    /**
     * The same Pattern object as namePattern.
     */
    public static final Pattern pattern = namePattern;
    /**
     * Android's Patterns.WEB_URL matcher for web addresses.
     */
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;

    // Set by a client before it sorts a listing: at most one group of names, at most ten files.
    public static boolean singleGroup;
    public static boolean smallList;

    /**
     * Lower-case extensions. extension() lower-cases names before the lookup, so SRT matches srt.
     */
    private static final List<String> SUBTITLES = Arrays.asList("srt", "ass", "ssa", "vtt");
    private static final List<String> MEDIA = Arrays.asList("mp4", "mkv", "avi", "rm", "rmvb", "flv", "mov", "wmv", "webm",
            "mpg", "mpeg", "m4v", "3gp", "ts", "m2ts", "m3u8", "iso", "mp3", "m4a", "flac", "wav", "aac");

    private static String extension(String name) {
        // Returns the text after the last dot, lower-cased with Locale.ROOT; a name without a dot
        // gives the whole name. For example, movie.MKV gives mkv and readme gives readme.
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    public static String removeExt(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as .hidden, whole; otherwise
        // everything from the last dot on is cut, so a.b.mp4 gives a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String clean(String name) {
        return removeExt(name);
    }

    public static String cleanName(String name) {
        return removeExt(name);
    }

    public static String normalize(String name) {
        return removeExt(name);
    }

    // Takes an extension, a file name or a URL.
    public static boolean isSubtitle(String name) {
        // A URL with a query after the extension does not match, because the query stays part of
        // the extension: x.srt?y=1 gives srt?y=1.
        return SUBTITLES.contains(extension(name));
    }

    public static boolean isValidUrl(String url) {
        return isSubtitle(url);
    }

    public static boolean isMediaFile(String name) {
        // The extension is lower-cased first, so a name ending in .MP4 counts.
        return MEDIA.contains(extension(name));
    }

    public static boolean isSupported(String name) {
        return isMediaFile(name);
    }

    // Sort key of a file name: in a long listing of one series the episode number is zero-padded, so 2 sorts before 10.
    public static String toSortable(String name) {
        Matcher matcher = namePattern.matcher(name);
        // Returns the name unchanged unless singleGroup is set, smallList is clear and the name
        // starts with optional non-digits followed by a run of digits.
        if (!singleGroup || smallList || !matcher.find()) return name;
        String number = matcher.group(2);
        StringBuilder padded = new StringBuilder(matcher.group(1));
        // Pads the number with zeros to ten digits, so Ep2.mkv becomes Ep0000000002.mkv and
        // Ep10.mkv becomes Ep0000000010.mkv, which sort in numeric order. A number with ten or
        // more digits is left as it is.
        for (int i = number.length(); i < 10; i++) padded.append('0');
        return padded.append(number).append(name.substring(matcher.end())).toString();
    }

    // Subtitle text as UTF-8: UTF-8 stays as it is, UTF-16 with a byte order mark and GB18030 are converted.
    public static byte[] convertBytes(byte[] data) {
        // A leading FF FE or FE FF marks UTF-16, and Java's UTF_16 decoder reads that mark to
        // choose the byte order. Data shorter than two bytes skips this check.
        if (data.length > 1 && ((data[0] == (byte) 0xFF && data[1] == (byte) 0xFE) || (data[0] == (byte) 0xFE && data[1] == (byte) 0xFF))) {
            return new String(data, StandardCharsets.UTF_16).getBytes(StandardCharsets.UTF_8);
        }
        try {
            // A new decoder reports malformed input by throwing, so bytes that decode cleanly as
            // UTF-8 come back as the same array; all other bytes are read as GB18030.
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data));
            return data;
        } catch (CharacterCodingException e) {
            // new String replaces malformed sequences rather than throwing, so this branch always
            // returns bytes.
            return new String(data, Charset.forName("GB18030")).getBytes(StandardCharsets.UTF_8);
        }
    }

    public static byte[] convert(byte[] data) {
        return convertBytes(data);
    }

    public static byte[] unwrapBytes(byte[] data) {
        return convertBytes(data);
    }

    public static byte[] decodeBytes(byte[] data) {
        return convertBytes(data);
    }

    // AES in CBC mode; an empty array when the data does not decrypt.
    public static byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // The IV must be 16 bytes and the key 16, 24 or 32 bytes. A wrong length, a wrong key
            // or bad padding all end in the catch.
            return cipher.doFinal(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    // Lower-case hex MD5 of the text.
    public static String hash(String text) {
        try {
            // The text is encoded as UTF-8 before hashing, so the same text hashes alike on every
            // platform; CipherUtil.bytesToHex formats the 16-byte digest.
            return CipherUtil.bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String hashHex(String text) {
        return hash(text);
    }

    public static String formatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 while the value is at least 1024 and a larger unit exists, so 1048576
        // gives 1MB, 1536 gives 1.5KB, and anything beyond TB stays in TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // #.## prints at most two decimals and drops trailing zeros, so the output is 1.5 rather
        // than 1.50 and 2 rather than 2.00.
        return new DecimalFormat("#.##").format(size) + units[unit];
    }

    // Drops the separator a join loop leaves at the end.
    public static String trimTrailing(String text) {
        // Removes any trailing run of whitespace, commas, slashes and bars, so "a, b, " gives "a,
        // b"; separators inside the text stay.
        return text.replaceAll("[\\s,/|]+$", "");
    }

    public static StringBuilder builderOf(String value) {
        // builderOf and a both delegate to Builders.of.
        return Builders.of(value);
    }

    public static StringBuilder a(String value) {
        return Builders.of(value);
    }

    public static void attachView(View view, ViewGroup.LayoutParams params) {
        // Does nothing when Init has no current activity, so in that case the view is never
        // attached.
        Activity activity = Init.getActivity();
        if (activity != null) activity.addContentView(view, params);
    }
}
