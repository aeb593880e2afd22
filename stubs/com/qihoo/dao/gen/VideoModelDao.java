// Stand-in for the vendor's data library (com.qihoo.dao): the played videos, in an SQLite table; queries and
// deletes come as flows that run off the main thread (com.doria.flow.Flow).
package com.qihoo.dao.gen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.doria.flow.Flow;
import com.qihoo.data.query.Property;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class VideoModelDao extends SQLiteOpenHelper {
    public static final String TABLE = "video";

    public static class Properties {
        public static final Property Time = new Property("time");
    }

    public VideoModelDao(Context context) {
        super(context, "video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, source_url TEXT,"
                + " title TEXT, thumbnail BLOB, time INTEGER, duration INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps the video (a video played again replaces its row). */
    public synchronized void insertOrReplace(VideoModel v) {
        ContentValues values = new ContentValues();
        values.put("url", v.url);
        values.put("source_url", v.sourceUrl);
        values.put("title", v.title);
        values.put("thumbnail", v.thumbnail);
        values.put("time", v.time);
        values.put("duration", v.duration);
        v.id = getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public VideoQuery query() {
        return new VideoQuery();
    }

    /** A query: orderBy gives the rows in ascending order of the property. */
    public class VideoQuery {
        private String order;

        public VideoQuery orderBy(Property property) {
            order = property.columnName + " ASC";
            return this;
        }

        public Flow<Object, List<VideoModel>> asFlow() {
            return new Flow<Object, List<VideoModel>>((h, p) -> list(order));
        }
    }

    synchronized List<VideoModel> list(String order) {
        List<VideoModel> out = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, order)) {
            while (c.moveToNext()) {
                VideoModel v = new VideoModel();
                v.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                v.url = c.getString(c.getColumnIndexOrThrow("url"));
                v.sourceUrl = c.getString(c.getColumnIndexOrThrow("source_url"));
                v.title = c.getString(c.getColumnIndexOrThrow("title"));
                v.thumbnail = c.getBlob(c.getColumnIndexOrThrow("thumbnail"));
                v.time = c.getLong(c.getColumnIndexOrThrow("time"));
                v.duration = c.getLong(c.getColumnIndexOrThrow("duration"));
                out.add(v);
            }
        }
        return out;
    }

    /** Deletes the video it is given; gives the number of rows deleted. */
    public Flow<VideoModel, Integer> deleteVideo() {
        return new Flow<VideoModel, Integer>((h, v) -> delete(v));
    }

    public Flow<List<VideoModel>, Unit> deleteVideos() {
        return new Flow<List<VideoModel>, Unit>((h, list) -> {
            for (VideoModel v : list) delete(v);
            return Unit.INSTANCE;
        });
    }

    public Flow<Object, Unit> deleteAllVideos() {
        return new Flow<Object, Unit>((h, p) -> {
            synchronized (VideoModelDao.this) {
                getWritableDatabase().delete(TABLE, null, null);
            }
            return Unit.INSTANCE;
        });
    }

    private synchronized int delete(VideoModel v) {
        return getWritableDatabase().delete(TABLE, "url=?", new String[]{v.url});
    }
}
