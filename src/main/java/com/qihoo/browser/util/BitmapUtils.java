/*
 * Decodes image files at a reduced sample size, scales bitmaps, rounds their corners and draws
 * views into bitmaps. Every method returns a new bitmap and leaves its input as it was. The
 * one-sided rounding is built on the four-corner rounding: it rounds all corners first, then
 * paints the original's right half back over the result.
 */
package com.qihoo.browser.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** Bitmap decoding and scaling. */
public class BitmapUtils {
    /** Decodes the file, sampled down so that it fits within maxWidth by maxHeight; null if unreadable. */
    public static Bitmap decodeBitmap(String path, float maxWidth, float maxHeight) {
        // The first pass has inJustDecodeBounds set, so it reads only outWidth and outHeight and
        // allocates no pixels. The loop then doubles the sample while halving once more still
        // leaves a side at or above its limit. For example, a 4000x3000 file with limits of
        // 1000x1000 goes from 1 to 2, then to 4 (4000/4 is still 1000), and stops at 4 (500x375 on
        // the next halving), giving 1000x750.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        // The second pass decodes the pixels for real at the power-of-two sample chosen above.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Aspect ratio is not kept: the output is exactly width by height. The true flag turns on
        // bilinear filtering for a smoother result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy of the bitmap with its corners rounded to the radius, in pixels. */
    public static Bitmap roundCorners(Bitmap bitmap, int radiusPx) {
        // ARGB_8888 gives the output an alpha channel, so the area outside the rounded rectangle
        // stays transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP shader paints the source's own pixels wherever the rectangle is drawn, so the
        // rounded shape acts as the clip. Equal x and y radii give circular corners.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radiusPx, radiusPx, paint);
        return out;
    }

    /**
     * Corner has only LEFT.
     */
    public enum Corner { LEFT }

    /** A copy of the bitmap with only the corners on the given side rounded. */
    public static Bitmap roundCorners(Bitmap bitmap, int radiusPx, Corner corner) {
        // All four corners are rounded first. The original's right half is then copied back
        // unchanged at the same coordinates, which squares the right corners again and leaves only
        // the left ones rounded. For odd widths w / 2 rounds down, so at 101 px the copy starts at
        // column 50.
        Bitmap out = roundCorners(bitmap, radiusPx);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        new Canvas(out).drawBitmap(bitmap, new android.graphics.Rect(w / 2, 0, w, h), new android.graphics.Rect(w / 2, 0, w, h), null);
        return out;
    }

    /** The callers' other name for roundCorners. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radiusPx) { return roundCorners(bitmap, radiusPx); }

    /** The view drawn into a bitmap of the given size, scaled. */
    public static Bitmap captureView(int width, int height, float scale, android.view.View view) {
        // The size is scaled, truncated and kept at least 1 pixel, because createBitmap rejects a
        // zero size. For example, 360x640 at 0.5 gives 180x320, while 1x1 at 0.1 would truncate to
        // 0 and becomes 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is scaled before drawing, so the view draws in its own unscaled coordinates
        // and shrinks to fit.
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }
}
