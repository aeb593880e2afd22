package com.qihoo.browser.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmap decoding and scaling. */
public class BitmapUtils {
    /** Decodes the file, sampled down so that it fits within maxWidth by maxHeight; null if unreadable. */
    public static Bitmap decodeBitmap(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
