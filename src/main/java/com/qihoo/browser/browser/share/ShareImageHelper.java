/*
 * Saves a bitmap as a PNG in the cache directory on a background task, then passes its absolute
 * path to onSaved on the UI thread.
 */
package com.qihoo.browser.browser.share;

import android.graphics.Bitmap;

import com.doria.busy.BusyTaskHelper;
import com.qihoo.browser.AppContext;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Writes an image to share into the app's cache, then hands its path on (on the main thread). */
public class ShareImageHelper {
    /**
     * A shared instance; the object holds no state.
     */
    public static final ShareImageHelper instance = new ShareImageHelper();

    public void saveToFile(final Bitmap bitmap, final Function1<String, Unit> onSaved) {
        BusyTaskHelper.executeAsync(() -> {
            // Each call makes a new name from the current milliseconds, so earlier share images
            // are not overwritten.
            File file = new File(AppContext.getContext().getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG ignores the quality value, so 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // Any write failure ends the task quietly and onSaved is never called, so callers
                // must not wait on it.
                return;
            }
            BusyTaskHelper.runOnUiThread(() -> onSaved.invoke(file.getAbsolutePath()));
        });
    }
}
