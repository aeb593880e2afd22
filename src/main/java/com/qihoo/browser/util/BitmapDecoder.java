/*
 * Decodes images from byte arrays or resources while limiting memory: a bounds-only pass reads the
 * image size, a sample factor is chosen from it, and a second pass decodes the reduced bitmap.
 */
package com.qihoo.browser.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    public static BitmapFactory.Options getBoundsOptions(byte[] buffer, int offset, int length) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer, offset, length, options);
        return options;
    }

    /**
     * Takes the smaller of the two ratios so neither side falls below its request: 4000x3000
     * against 1000x1000 gives ratios 3 and 4, so 3. Stays 1 when the image already fits; once it
     * is larger, both requested sizes must be positive or the division throws.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / reqHeight;
            final int widthRatio = width / reqWidth;
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(byte[] buffer, int offset, int length,
            int reqWidth, int reqHeight) {
        BitmapFactory.Options options = BitmapDecoder.getBoundsOptions(buffer, offset, length);
        options.inSampleSize = BitmapDecoder.calculateInSampleSize(options, reqWidth, reqHeight);
        // The options from the bounds pass are reused, so this flag must be cleared or the decode
        // returns no pixels.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(buffer, offset, length, options);
    }

    /**
     * Returns null when there is not enough memory to decode the resource.
     */
    public static Bitmap decodeResource(Resources res, int resId) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return bitmap;
    }

}
