package com.qihoo.browser.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/** Saves a bitmap as a PNG file in a folder. */
public class BitmapSaver {
    public static class SaveResult {
        public final boolean success;
        public final String path;

        SaveResult(boolean success, String path) {
            this.success = success;
            this.path = path;
        }
    }

    /** Into dir, under a new time-stamped name (unique: a new name each time). */
    public static SaveResult save(Context context, Bitmap bitmap, String dir, boolean unique) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return new SaveResult(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out), file.getAbsolutePath());
        } catch (Exception e) {
            return new SaveResult(false, file.getAbsolutePath());
        }
    }
}
