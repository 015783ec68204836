/*
 * Renders text as a QR bitmap through ImageUtil.createBitmap; the result is null when encoding
 * fails.
 */
package com.github.ralmelia.parser.merge.search;

import android.graphics.Bitmap;

public class CodeImage extends ImageUtil {
    public static Bitmap render(int size, String text) {
        return createBitmap(size, text);
    }
}
