/*
 * Appends text decoded from data and key to a caller's StringBuilder, then the plain value, and
 * returns all the builder now holds. append does the work and the other methods only call it;
 * appendAndLog sends the result to SpiderDebug.log instead of returning it.
 */
package com.github.ralmelia.parser.merge.session;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.util.ByteStrings;

public class TextAppender {
    public static String append(byte[] data, byte[] key, StringBuilder builder, String value) {
        // The builder is changed in place, so earlier content stays in front and a reused builder
        // keeps growing. A null value is appended as the text "null".
        builder.append(ByteStrings.decode(data, key));
        builder.append(value);
        return builder.toString();
    }

    public static String appendDecoded(byte[] data, byte[] key, StringBuilder builder, String value) {
        return append(data, key, builder, value);
    }

    public static String a(byte[] data, byte[] key, StringBuilder builder, String value) {
        return append(data, key, builder, value);
    }

    public static String appendWith(byte[] data, byte[] key, StringBuilder builder, String value) {
        return append(data, key, builder, value);
    }

    public static String build(byte[] data, byte[] key, StringBuilder builder, String value) {
        return append(data, key, builder, value);
    }

    public static String finish(byte[] data, byte[] key, StringBuilder builder, String value) {
        return append(data, key, builder, value);
    }

    public static String concat(byte[] data, byte[] key, StringBuilder builder, String value) {
        return append(data, key, builder, value);
    }

    public static String appendAndBuild(byte[] data, byte[] key, StringBuilder builder, String value) {
        return append(data, key, builder, value);
    }

    public static String appendAndGet(byte[] data, byte[] key, StringBuilder builder, String value) {
        return append(data, key, builder, value);
    }

    /**
     * Nothing is returned, but the builder still keeps the appended text.
     */
    public static void appendAndLog(byte[] data, byte[] key, StringBuilder builder, String value) {
        SpiderDebug.log(append(data, key, builder, value));
    }
}
