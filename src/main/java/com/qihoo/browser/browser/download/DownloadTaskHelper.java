/*
 * Stores torrent metadata in the torrents table, keyed by sha1: where the torrent came from, when
 * it was last touched, whether it finished and its per-file priority string.
 */
package com.qihoo.browser.browser.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The torrents the user opened: where each came from and which of its files are being downloaded. */
public class DownloadTaskHelper {

    public static void saveTorrentRecord(String sha1, String torrentUri, int dataType, long time, String tabUrl,
                                         String tabTitle, String torrentRefer) {
        ContentValues v = new ContentValues();
        v.put("sha1", sha1);
        v.put("uri", torrentUri);
        v.put("data_type", dataType);
        v.put("tab_url", tabUrl);
        v.put("tab_title", tabTitle);
        v.put("refer", torrentRefer);
        v.put("updated", time);
        SQLiteDatabase db = DownloadDatabaseHelper.getInstance().getWritableDatabase();
        // Upsert: the row with this sha1 is updated, and a new one is inserted only when no row
        // matched, so reopening a torrent keeps one row for it.
        if (db.update("torrents", v, "sha1=?", new String[]{sha1}) == 0) db.insert("torrents", null, v);
    }

    public static void updateTorrentRecord(String sha1, long time, boolean finished) {
        ContentValues v = new ContentValues();
        v.put("updated", time);
        v.put("finished", finished ? 1 : 0);
        // An unknown sha1 changes nothing; no row is inserted.
        DownloadDatabaseHelper.getInstance().getWritableDatabase().update("torrents", v, "sha1=?", new String[]{sha1});
    }

    public static void setFilePriorities(String sha1, String priorities) {
        ContentValues v = new ContentValues();
        v.put("priorities", priorities);
        DownloadDatabaseHelper.getInstance().getWritableDatabase().update("torrents", v, "sha1=?", new String[]{sha1});
    }

    /** The priorities a started download of this torrent chose ("4,0,4"), or null. */
    public static String getFilePriorities(String sha1) {
        Cursor c = DownloadDatabaseHelper.getInstance().getReadableDatabase()
                .query("torrents", new String[]{"priorities"}, "sha1=?", new String[]{sha1}, null, null, null);
        try {
            // Returns null both when no row exists and when the column is null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
