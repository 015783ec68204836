/*
 * Holds one regex, compiled once from a decoded string when the class first loads.
 */
package com.github.ralmelia.parser.merge.query;

import com.github.ralmelia.spider.merge.TextCodec;

import java.util.regex.Pattern;

public final class Patterns {
    public static final Pattern pattern = Pattern.compile(TextCodec.decode(""));
}
