/*
 * Strips repeated leading copies of a literal prefix from a string.
 */
package com.github.ralmelia.spider;

import java.util.regex.Pattern;

public class StringUtil {
    // Drops every leading occurrence of the prefix (the leading zeros of an episode number).
    public static String removePrefixChar(String text, String prefix) {
        // Pattern.quote makes the prefix literal, so regex characters in it match themselves:
        // ("007", "0") gives "7", and ("000", "0") gives an empty string.
        return text.replaceFirst("^(" + Pattern.quote(prefix) + ")+", "");
    }
}
