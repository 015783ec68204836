/*
 * matches compares strings with TextUtils.equals, so two nulls count as equal, and a null never
 * matches a non-null string.
 */
package com.github.ralmelia.parser.merge.session;

import android.text.TextUtils;

public class DigestAppender extends TextAppender {
    public static boolean matches(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
