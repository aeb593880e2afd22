// Stand-in for the vendor's data library (com.qihoo.data): the home-grid sites, kept in an SQLite table.
package com.qihoo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.data.model.BookmarkRecord;
import com.qihoo.data.model.BookmarkRecordDao;
import com.qihoo.data.query.Query;
import com.qihoo.data.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class GridStore extends SQLiteOpenHelper implements Query.Source<BookmarkRecord> {
    GridStore(Context context) {
        super(context, "grid.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + BookmarkRecordDao.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " title TEXT, url TEXT, logo TEXT, state INTEGER NOT NULL DEFAULT 0, position INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public QueryBuilder<BookmarkRecord> queryBuilder() {
        return new QueryBuilder<>(this);
    }

    @Override
    public synchronized List<BookmarkRecord> select(String where, String[] args, int limit) {
        List<BookmarkRecord> records = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(BookmarkRecordDao.TABLE, null, where, args, null, null,
                "position, _id", limit > 0 ? String.valueOf(limit) : null)) {
            while (c.moveToNext()) {
                BookmarkRecord r = new BookmarkRecord();
                r.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                r.title = c.getString(c.getColumnIndexOrThrow("title"));
                r.url = c.getString(c.getColumnIndexOrThrow("url"));
                r.logo = c.getString(c.getColumnIndexOrThrow("logo"));
                r.state = c.getInt(c.getColumnIndexOrThrow("state"));
                r.position = c.getInt(c.getColumnIndexOrThrow("position"));
                records.add(r);
            }
        }
        return records;
    }

    public List<BookmarkRecord> loadAll() {
        return select(null, null, 0);
    }

    private static ContentValues values(BookmarkRecord r) {
        ContentValues v = new ContentValues();
        v.put("title", r.title);
        v.put("url", r.url);
        v.put("logo", r.logo);
        v.put("state", r.state);
        v.put("position", r.position);
        return v;
    }

    public synchronized long insert(BookmarkRecord record) {
        record.id = getWritableDatabase().insert(BookmarkRecordDao.TABLE, null, values(record));
        return record.id;
    }

    public synchronized int update(BookmarkRecord record) {
        return getWritableDatabase().update(BookmarkRecordDao.TABLE, values(record), "_id = ?",
                new String[]{String.valueOf(record.id)});
    }

    public synchronized int delete(long id) {
        return getWritableDatabase().delete(BookmarkRecordDao.TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
