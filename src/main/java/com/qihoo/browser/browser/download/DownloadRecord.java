/*
 * Maps one row of a saved-pages cursor onto a plain object and decodes the stored icon bytes into
 * a Bitmap.
 */
package com.qihoo.browser.browser.download;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A saved web page's row (DbContract.SavedPages): the page's title, link, archive file and icon. */
public class DownloadRecord {
    public long id;
    public String title;
    public String url;
    public String name;
    public String path;
    public long size;
    public long time;
    public Bitmap icon;

    public interface DeleteCallback {
        void onDeleted();
    }

    public static DownloadRecord fromCursor(Cursor c) {
        DownloadRecord r = new DownloadRecord();
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks any of these
        // columns, so the query must select all of them.
        r.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        r.title = c.getString(c.getColumnIndexOrThrow("title"));
        r.url = c.getString(c.getColumnIndexOrThrow("url"));
        r.time = c.getLong(c.getColumnIndexOrThrow("created"));
        r.path = c.getString(c.getColumnIndexOrThrow("local_path"));
        r.name = c.getString(c.getColumnIndexOrThrow("name"));
        r.size = c.getLong(c.getColumnIndexOrThrow("byte_count"));
        byte[] icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
        // A missing icon blob leaves icon null; bytes that BitmapFactory cannot decode also give
        // null.
        if (icon != null) r.icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        return r;
    }
}
