package com.lorvario.first.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SimpleImageUtil {
    private static final int THUMBNAIL_MAX_PIXELS = 240 * 240;

    public static Bitmap tryGetThumbnail(String path) {
        return tryGetBitmap(path, -1, THUMBNAIL_MAX_PIXELS);
    }

    /**
     * Decodes the file down-sampled by a power of two until it holds at most maxNumOfPixels
     * pixels, keeping its shorter side at least minSideLength; -1 leaves either bound out.
     * Returns null when the file can't be decoded.
     */
    public static Bitmap tryGetBitmap(String path, int minSideLength, int maxNumOfPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (maxNumOfPixels > 0
                    && (long) options.outWidth * options.outHeight / ((long) sample * sample) > maxNumOfPixels
                    && (minSideLength <= 0 || Math.min(options.outWidth, options.outHeight) / (sample * 2) >= minSideLength)) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
