/*
 * Opens the local browser.db through one shared SQLiteOpenHelper, which creates the bookmarks
 * table when the file is first opened. The schema text comes from bookmarksSchema, which takes the
 * table and parent-column names so the same column set can be built for another store. getHelper
 * hands every caller the same helper until it is asked with a different application context.
 */
package com.qihoo.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The browser's database (browser.db) and its bookmarks table. */
public class BrowserProvider {
    public static final String TABLE_BOOKMARKS = "bookmarks";

    /** Columns of a bookmarks table; parentColumn is "parent" here and "parent_id" in the cloud store. */
    public static String bookmarksSchema(String table, String parentColumn) {
        return "CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + parentColumn
                + " INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 0, title TEXT, url TEXT, label TEXT,"
                + " logo TEXT, text TEXT, template TEXT, extra TEXT, icon_url TEXT, platform_name TEXT,"
                + " rank INTEGER NOT NULL DEFAULT 0, pos INTEGER NOT NULL DEFAULT 0, source INTEGER NOT NULL DEFAULT 0,"
                + " created INTEGER NOT NULL DEFAULT 0, last_modify_time INTEGER NOT NULL DEFAULT 0,"
                + " dirty INTEGER NOT NULL DEFAULT 0, sync_id TEXT)";
    }

    public static SQLiteOpenHelper dbHelper;
    private static Context sContext;

    /**
     * synchronized, so two threads asking at once get the same helper instead of each building
     * one.
     */
    public static synchronized SQLiteOpenHelper getHelper(Context context) {
        // The helper is tied to one application context; a call with another application context
        // replaces it with a fresh helper on the same file.
        if (dbHelper == null || sContext != context.getApplicationContext()) {
            sContext = context.getApplicationContext();
            // Version 1 with an empty onUpgrade: a higher version number would leave the existing
            // table exactly as it is.
            dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "browser.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(bookmarksSchema(TABLE_BOOKMARKS, "parent"));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return dbHelper;
    }
}
