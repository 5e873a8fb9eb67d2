package com.ss.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files, scaled down by a power of two to fit a size bound.
 */
public class BitmapDecoder {

    /**
     * Decodes the file so that neither side exceeds maxSize; maxSize 0 or less means full size.
     * Null when the file is missing or not an image.
     */
    public static Bitmap decode(String path, int maxSize) {
        return decode(path, maxSize, maxSize);
    }

    /** Same as {@link #decode(String, int)}. */
    public static Bitmap decodeFile(String path, int maxSize) {
        return decode(path, maxSize);
    }

    /**
     * Decodes the file at the largest power-of-two reduction that keeps the width within maxWidth
     * and the height within maxHeight; a bound of 0 or less leaves that side free. Null when the
     * file is missing or not an image.
     */
    public static Bitmap decode(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int sample = 1;
        while ((maxWidth > 0 && width / sample > maxWidth)
                || (maxHeight > 0 && height / sample > maxHeight)) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
