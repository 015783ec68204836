/*
 * build appends the text that ByteStrings.decode makes from data and key to the caller's builder
 * and returns all the builder holds, so earlier content stays in front. append, finish and
 * complete only call build.
 */
package com.github.ralmelia.parser.merge.session;

import com.github.ralmelia.parser.merge.util.ByteStrings;

public class Decoder {
    public static String build(byte[] data, byte[] key, StringBuilder builder) {
        builder.append(ByteStrings.decode(data, key));
        return builder.toString();
    }

    public static String append(byte[] data, byte[] key, StringBuilder builder) {
        return build(data, key, builder);
    }

    public static String finish(byte[] data, byte[] key, StringBuilder builder) {
        return build(data, key, builder);
    }

    public static String complete(byte[] data, byte[] key, StringBuilder builder) {
        return build(data, key, builder);
    }
}
