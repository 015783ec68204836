/*
 * Turns byte arrays into text, and density-independent pixels into screen pixels using the
 * application context that Init holds.
 */
package com.github.ralmelia.parser.merge.util;

import com.github.ralmelia.spider.Init;

import java.nio.charset.StandardCharsets;

public class ByteStrings {
    // The hidden strings stay hidden: the data is read as UTF-8 as it stands, the key is not used.
    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static int dp(int dp) {
        // Scales by the display density and rounds to the nearest pixel: 10 dp at density 2.75
        // gives 27.5, which rounds to 28. Init.context() returns null until Init.init has run.
        return Math.round(dp * Init.context().getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return dp(dp);
    }
}
