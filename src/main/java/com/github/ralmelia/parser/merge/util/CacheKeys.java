/*
 * Appends a value and then a suffix to a StringBuilder that the caller owns, and returns the whole
 * buffer as a string. All five methods do exactly this.
 */
package com.github.ralmelia.parser.merge.util;

public class CacheKeys {
    /**
     * The builder is changed in place, and the result includes whatever it already held: a builder
     * holding "a/", given "b" and ".json", returns "a/b.json".
     */
    public static String concat(StringBuilder builder, String value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String wrap(StringBuilder builder, String value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String joinPath(StringBuilder builder, String value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String build(StringBuilder builder, String value, String suffix) {
        return concat(builder, value, suffix);
    }

    public static String join(StringBuilder builder, String value, String suffix) {
        return concat(builder, value, suffix);
    }
}
