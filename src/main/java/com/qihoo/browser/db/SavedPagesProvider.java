/*
 * Serves the saved-pages table through a content provider backed by its own saved_pages.db. The
 * first path segment of each URI names the table and an optional second segment names a row id;
 * query, insert, update and delete split the URI into those two parts and then call SQLiteDatabase
 * directly. Writes that touched rows are announced on the URI, so cursors returned by query can
 * reload.
 */
package com.qihoo.browser.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** The provider behind DbContract: the saved web pages table. */
public class SavedPagesProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "saved_pages.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + DbContract.Downloads.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " title TEXT, url TEXT, created INTEGER, local_path TEXT, name TEXT, byte_count INTEGER, icon BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String withId(Uri uri, String selection) {
        // A second segment is parsed by ContentUris.parseId as the row id and ANDed onto the
        // caller's selection, so .../saved_pages/12 with title = ? becomes (title = ?) AND _id=12.
        if (uri.getPathSegments().size() < 2) return selection;
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(table(uri), projection, withId(uri, selection), args, null, null, sortOrder);
        // Registers the cursor on the request URI, so a notifyChange on that URI tells this
        // cursor's observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert gives -1 on failure; the caller then gets null and no change is
        // announced.
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = helper.getWritableDatabase().delete(table(uri), withId(uri, selection), args);
        // Only a call that touched at least one row notifies observers.
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = helper.getWritableDatabase().update(table(uri), values, withId(uri, selection), args);
        if (n > 0) notifyChange(uri);
        return n;
    }
}
