/*
 * Encodes text with ZXing's QRCodeWriter and copies the resulting bit matrix pixel by pixel into a
 * bitmap; an encoding failure returns null.
 */
package com.github.ralmelia.parser.merge.search;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

// The QR code of a text as a square bitmap of the given size.
public class ImageUtil {
    public static Bitmap createBitmap(int size, String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // Pixels are stored row by row: pixel (x, y) sits at y * size + x, so with size 200
            // the pixel (5, 2) is at index 405. Set modules are black and the rest white.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // Only WriterException is caught here; callers must handle a null bitmap.
            return null;
        }
    }
}
