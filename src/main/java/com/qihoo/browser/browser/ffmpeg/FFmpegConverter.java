package com.qihoo.browser.browser.ffmpeg;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.qihoo.browser.browser.download.DownloadManager;
import com.qihoo.browser.browser.download.DownloadQueryHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins a downloaded HLS playlist (.m3u8) and its segments into one playable file next to it: the
 * segments' bytes in playlist order, after the init section when the playlist names one
 * (#EXT-X-MAP, fragmented MP4, written as .mp4); plain MPEG-TS segments make a .ts file. The
 * result is recorded as a finished download.
 */
public class FFmpegConverter {

    /** Hears how a conversion goes: progress in percent, then the result file or null on failure. */
    public interface ConvertListener {
        void onProgress(int percent);

        void onResult(String outputPath);
    }

    private static Runnable finishCallback;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void setFinishCallback(Runnable callback) {
        finishCallback = callback;
    }

    public static void convert(String localUri, String hideFolder) {
        convert(localUri, hideFolder, null);
    }

    public static void convert(final String localUri, final String hideFolder, final ConvertListener listener) {
        new Thread(() -> {
            final String out = convertNow(localUri, hideFolder, listener);
            MAIN.post(() -> {
                if (listener != null) listener.onResult(out);
                if (finishCallback != null) finishCallback.run();
            });
        }).start();
    }

    /** Does the joining on the calling thread; the output path, or null when the playlist cannot be read. */
    public static String convertNow(String localUri, String hideFolder, final ConvertListener listener) {
        try {
            File playlist = new File(localUri.startsWith("file:") ? Uri.parse(localUri).getPath() : localUri);
            File base = hideFolder != null ? new File(hideFolder) : playlist.getParentFile();
            String init = null;
            List<String> segments = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new FileReader(playlist))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXT-X-MAP:")) {
                        int i = line.indexOf("URI=\"");
                        if (i >= 0) init = line.substring(i + 5, line.indexOf('"', i + 5));
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        segments.add(line);
                    }
                }
            }
            if (segments.isEmpty()) return null;
            String name = playlist.getName().replaceAll("(?i)\\.m3u8$", "");
            File output = new File(playlist.getParentFile(), name + (init != null ? ".mp4" : ".ts"));
            try (OutputStream out = new FileOutputStream(output)) {
                if (init != null) append(out, resolve(base, init));
                for (int i = 0; i < segments.size(); i++) {
                    append(out, resolve(base, segments.get(i)));
                    final int percent = (i + 1) * 100 / segments.size();
                    if (listener != null) MAIN.post(() -> listener.onProgress(percent));
                }
            }
            ContentValues values = new ContentValues();
            values.put("url", localUri);
            values.put("title", output.getName());
            values.put("mimetype", init != null ? "video/mp4" : "video/mp2t");
            values.put("_data", output.getAbsolutePath());
            values.put("total_bytes", output.length());
            values.put("current_bytes", output.length());
            values.put("status", DownloadManager.STATUS_SUCCESSFUL);
            values.put("created", System.currentTimeMillis());
            values.put("lastmod", System.currentTimeMillis());
            values.put("category", DownloadQueryHelper.VIDEO);
            DownloadDatabaseHelper.getInstance().insert(values);
            return output.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private static File resolve(File base, String ref) {
        if (ref.startsWith("file:")) return new File(Uri.parse(ref).getPath());
        String name = ref.contains("/") ? ref.substring(ref.lastIndexOf('/') + 1) : ref;
        File f = new File(base, ref);
        return f.exists() ? f : new File(base, name);
    }

    private static void append(OutputStream out, File segment) throws Exception {
        try (InputStream in = new FileInputStream(segment)) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }
}
