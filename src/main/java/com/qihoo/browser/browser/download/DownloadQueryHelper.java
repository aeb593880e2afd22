/*
 * Runs the category screens' queries against the downloads store and assigns each new download its
 * category number. status=8 is the successful status, and hidden=0 leaves out rows stored as
 * hidden, such as playlists.
 */
package com.qihoo.browser.browser.download;

import android.database.Cursor;

import com.qihoo.browser.browser.download.ui.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/** Category queries on the downloads store, run on the calling thread. */
public class DownloadQueryHelper {
    public static final int VIDEO = 1, AUDIO = 2, IMAGE = 3, DOCUMENT = 4, APK = 5;
    /** Every finished, visible file (the category screen's default). */
    public static final int ALL = 6;
    public static final int OTHER = 7;

    public static List<DownloadInfo> queryByCategory(int type) {
        DownloadDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        // ALL drops the category condition; any other value, including an unknown one, filters on
        // it.
        Cursor c = type == ALL
                ? helper.query("status=8 AND hidden=0", null)
                : helper.query("status=8 AND hidden=0 AND category=?", new String[]{String.valueOf(type)});
        List<DownloadInfo> list = new ArrayList<>();
        try {
            while (c.moveToNext()) list.add(helper.parseCursor(c));
        } finally {
            c.close();
        }
        return list;
    }

    /** The category a file falls in by its MIME type and name. */
    public static int categoryOf(String mimeType, String name) {
        String mime = mimeType == null ? "" : mimeType;
        String lower = name == null ? "" : name.toLowerCase();
        // Order matters: video types and .m3u8 names are checked first, and a name ending in .apk
        // counts as APK whatever its type unless that type is audio, video or image. A null type
        // and name both count as empty, which gives OTHER.
        if (mime.startsWith("video/") || lower.endsWith(".m3u8")) return VIDEO;
        if (mime.startsWith("audio/")) return AUDIO;
        if (mime.startsWith("image/")) return IMAGE;
        if (lower.endsWith(".apk")) return APK;
        if (mime.startsWith("text/") || mime.contains("pdf") || mime.contains("word") || mime.contains("excel")
                || mime.contains("powerpoint") || mime.contains("officedocument")) return DOCUMENT;
        return OTHER;
    }
}
