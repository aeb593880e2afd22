/*
 * startDownload records the task as CpaManager's current one, then starts a new thread that
 * streams the APK to the app's external downloads folder. The thread reports whole percentages to
 * the listener and posts an install request to the main thread. On failure it logs, deletes the
 * partial file and posts a toast.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.drabevia.sdk.mduisdk.model.TaskData;
import com.drabevia.sdk.mduisdk.util.LogUtil;
import com.drabevia.sdk.mduisdk.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a paid task's APK (progress to the listener), then asks the system to install it. */
public class DownloadManager {
    /**
     * Shared across calls; getInstance swaps in the latest activity's application context each
     * time.
     */
    private static DownloadManager instance;
    private Context context;
    private DownloadListener listener;

    public static synchronized DownloadManager getInstance(Activity activity) {
        if (instance == null) instance = new DownloadManager();
        instance.context = activity.getApplicationContext();
        return instance;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void startDownload(Activity activity, final TaskData.TaskInfo info, int signType) {
        CpaManager.setCurrent(activity, new CpaInfo(info, signType));
        final Context ctx = context;
        // Context and listener are captured now, so a later setDownloadListener call does not
        // reach this download.
        final DownloadListener l = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Named after the package, so a repeat download of the same task overwrites the
                // earlier file.
                final File file = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), info.getPackageName() + ".apk");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(info.getDownloadLink()).openConnection();
                    // Any status other than 200 goes to the failure path below.
                    if (conn.getResponseCode() != 200) throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    int shown = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Whole percent of bytes read so far; with total 20000 and 8192-byte
                            // reads it goes 40, 81, 100. An unknown length gives -1, and progress
                            // stays at 0.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // Reported only when the percentage changes, from this worker thread.
                            if (progress != shown && l != null) l.onProgress(info.getPackageName(), shown = progress);
                        }
                    }
                    // Called after the file is closed and before the install request.
                    if (l != null) l.onComplete(info.getPackageName());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // NEW_TASK is required to start an activity from an application
                            // context.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            ctx.startActivity(install);
                        }
                    });
                } catch (Exception e) {
                    // Any exception ends here, including one thrown by a listener.
                    LogUtil.error("DownloadManager", "download " + info.getDownloadLink() + ": " + e);
                    file.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(ctx, "下载失败");
                        }
                    });
                }
            }
        }).start();
    }
}
