package com.qihoo.browser.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes bitmaps to files. */
public class BitmapSaver {
    public static class SaveResult {
        /** The file written; "" when the save failed. */
        public final String filePath;
        public final boolean success;

        SaveResult(String filePath) {
            this.filePath = filePath;
            this.success = !filePath.isEmpty();
        }
    }

    /** True when the name has a character no file name may carry. */
    public static boolean isInvalidName(String name) {
        return name != null && name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /** Saves the bitmap as JPEG (PNG when png) at path; a folder's path gets a new file in it. */
    public static SaveResult saveBitmap(Context context, Bitmap bitmap, String path, boolean png) {
        File file = new File(path);
        if (file.isDirectory()) file = new File(file, "image_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return new SaveResult(file.getAbsolutePath());
        } catch (IOException e) {
            return new SaveResult("");
        }
    }
}
