/*
 * Reads the app's icon, and saves a remote image on a worker thread. The result of the save is
 * reported with a toast posted back to the main thread.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.drabevia.sdk.mduisdk.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class IconUtils {
    public static Drawable getAppIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    /** Downloads the image into the pictures folder and adds it to the gallery. */
    public static void saveImage(final String url, final Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name is the URL's last segment with characters other than letters,
                // digits, _, . and - replaced by _. For example, "a/b c.png" gives "b_c.png".
                // Saving the same URL twice overwrites the file.
                String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_");
                // Writes to this app's own external pictures folder, which needs no storage
                // permission.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
                String msg;
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
                    msg = "图片已保存";
                } catch (Exception e) {
                    // Deletes any partial file so no truncated image is left behind.
                    file.delete();
                    msg = "图片保存失败";
                }
                final String text = msg;
                // Toasts need a looper thread, hence the post to the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, text);
                    }
                });
            }
        }).start();
    }
}
