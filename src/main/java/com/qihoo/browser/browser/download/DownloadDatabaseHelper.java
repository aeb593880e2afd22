/*
 * Stores download tasks and torrent metadata in downloads.db. getInstance keeps one helper and
 * rebuilds it when the application context changes. queryAll lists live tasks newest first and
 * records where the hidden column sits. registerCursor holds one open cursor at a time.
 * parseCursor maps a row onto DownloadInfo, often filling two field names from one column.
 */
package com.qihoo.browser.browser.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.download.ui.DownloadInfo;

/**
 * The downloads store: one row per download task. status holds android.app.DownloadManager's
 * STATUS_* values (1 pending, 2 running, 4 paused, 8 successful, 16 failed).
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE = "downloads";
    private static DownloadDatabaseHelper sInstance;
    /**
     * Stays -1 until queryAll has run; after that it is the index of hidden in that cursor.
     */
    private int hiddenColumnIndex = -1;
    /**
     * This is the cursor last given to registerCursor; it stays open until the next registration
     * closes it.
     */
    private Cursor registeredCursor;
    private final Context context;

    private DownloadDatabaseHelper(Context context) {
        super(context, "downloads.db", null, 1);
        this.context = context;
    }

    public static synchronized DownloadDatabaseHelper getInstance() {
        if (sInstance == null || sInstance.context != AppContext.getContext()) {
            sInstance = new DownloadDatabaseHelper(AppContext.getContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Unless an insert sets them, a new row starts with status 1, total_bytes -1,
        // current_bytes 0 and deleted 0.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT,"
                + " mimetype TEXT, status INTEGER DEFAULT 1, hidden INTEGER DEFAULT 0, _data TEXT,"
                + " total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, lastmod INTEGER,"
                + " created INTEGER, deleted INTEGER DEFAULT 0, referer TEXT, category INTEGER DEFAULT 6,"
                + " thumbnail BLOB, error_code INTEGER DEFAULT 0, m3u8_hide_folder TEXT, locked INTEGER DEFAULT 0)");
        // Torrents are keyed by sha1, so each hash has at most one row.
        db.execSQL("CREATE TABLE torrents (sha1 TEXT PRIMARY KEY, uri TEXT, data_type INTEGER, tab_url TEXT,"
                + " tab_title TEXT, refer TEXT, priorities TEXT, updated INTEGER, finished INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every task that is not deleted, newest first. */
    public Cursor queryAll() {
        // Rows with deleted other than 0 are left out, and rows with equal created times list the
        // higher _id first.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "deleted=0", null, null, null, "created DESC, _id DESC");
        hiddenColumnIndex = cursor.getColumnIndex("hidden");
        return cursor;
    }

    public Cursor query(String selection, String[] args) {
        // Unlike queryAll, this keeps soft-deleted rows unless the selection excludes them, and it
        // leaves hiddenColumnIndex alone.
        return getReadableDatabase().query(TABLE, null, selection, args, null, null, "created DESC, _id DESC");
    }

    /** Keeps the cursor for reading and closes the one kept before; an empty cursor is closed at once. */
    public void registerCursor(Cursor cursor) {
        if (registeredCursor != null) registeredCursor.close();
        registeredCursor = cursor;
        // A null cursor only closes and clears the one held before.
        if (cursor != null && cursor.getCount() == 0) cursor.close();
    }

    public int getHiddenColumnIndex() {
        return hiddenColumnIndex;
    }

    public long insert(ContentValues values) {
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public int update(long id, ContentValues values) {
        return getWritableDatabase().update(TABLE, values, "_id=?", new String[]{String.valueOf(id)});
    }

    public int delete(long id) {
        return getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
    }

    public DownloadInfo get(long id) {
        Cursor c = query("_id=?", new String[]{String.valueOf(id)});
        try {
            // Returns null when no row has this id; the cursor is closed on either path.
            return c.moveToFirst() ? parseCursor(c) : null;
        } finally {
            c.close();
        }
    }

    /** One row as the screens read it: url is the local file, description the link it came from. */
    public DownloadInfo parseCursor(Cursor c) {
        DownloadInfo info = new DownloadInfo();
        info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        // The stored url column is the source link, shown as description, while info.url below
        // gets the local file path.
        info.description = c.getString(c.getColumnIndexOrThrow("url"));
        info.title = c.getString(c.getColumnIndexOrThrow("title"));
        info.mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
        info.state = c.getInt(c.getColumnIndexOrThrow("status"));
        info.hidden = c.getInt(c.getColumnIndexOrThrow("hidden")) == 1;
        info.filePath = c.getString(c.getColumnIndexOrThrow("_data"));
        info.url = info.filePath;
        if (!TextUtils.isEmpty(info.filePath) && !info.filePath.contains("#")) {
            info.localUri = "file://" + info.filePath;
            info.uri = info.localUri;
            info.thumbnailUrl = info.localUri;
        }
        // Each chained assignment fills two fields from one column; fileSize and totalBytes both
        // get total_bytes.
        info.fileSize = info.totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
        info.downloadedSize = info.completedBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
        info.lastModified = info.finishTime = c.getLong(c.getColumnIndexOrThrow("lastmod"));
        info.createTime = c.getLong(c.getColumnIndexOrThrow("created"));
        info.deleted = c.getInt(c.getColumnIndexOrThrow("deleted"));
        info.savePath = c.getString(c.getColumnIndexOrThrow("referer"));
        // The referer column feeds both savePath and referrer, and type below mirrors category in
        // the same way.
        info.referrer = info.savePath;
        info.category = c.getInt(c.getColumnIndexOrThrow("category"));
        info.type = info.category;
        info.thumbnailBytes = c.getBlob(c.getColumnIndexOrThrow("thumbnail"));
        info.errorCode = c.getInt(c.getColumnIndexOrThrow("error_code"));
        info.m3u8HideFolder = c.getString(c.getColumnIndexOrThrow("m3u8_hide_folder"));
        info.locked = c.getInt(c.getColumnIndexOrThrow("locked")) == 1;
        return info;
    }
}
