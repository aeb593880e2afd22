/*
 * Saves a bitmap as a PNG under one fixed name in the cache directory, synchronously on the
 * caller's thread, and passes its absolute path to the callback.
 */
package com.qihoo.browser.browser.share;

import android.graphics.Bitmap;

import com.qihoo.browser.AppContext;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.jvm.functions.Function1;

/** Writes a share picture into the app's cache and hands on its path. */
public class ShareImageSaver {
    public static void save(Bitmap bitmap, Function1<String, ?> callback) {
        // Every call overwrites the previous picture, so a path handed out earlier now shows the
        // newest image.
        File file = new File(AppContext.getContext().getCacheDir(), "share_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // If the write fails, the callback is not called.
            return;
        }
        callback.invoke(file.getAbsolutePath());
    }
}
