// Stand-in for the vendor's database library (com.qihoo.db, a greenDAO build): the novels table.
// queryBuilder() (where, limit, list), insert(record) (its id), update(record).
package com.qihoo.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.db.query.Property;
import com.qihoo.db.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class NovelRecordDao {
    public static final String TABLE = "novels";
    public static final String SCHEMA = "CREATE TABLE novels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
            + " author TEXT, url TEXT, icon_url TEXT, newest_chapter TEXT, sort_index INTEGER, update_time INTEGER)";

    public static class Properties {
        public static final Property Title = new Property("title");
    }

    private final SQLiteDatabase db;

    public NovelRecordDao(SQLiteDatabase db) {
        this.db = db;
    }

    public class QueryBuilder {
        private final List<WhereCondition> where = new ArrayList<>();
        private int limit = -1;

        public QueryBuilder where(WhereCondition condition) {
            where.add(condition);
            return this;
        }

        public QueryBuilder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public List<NovelRecord> list() {
            StringBuilder clause = new StringBuilder();
            String[] args = new String[where.size()];
            for (int i = 0; i < where.size(); i++) {
                clause.append(i == 0 ? "" : " AND ").append(where.get(i).clause);
                args[i] = where.get(i).value;
            }
            // Rows come back ordered by sort_index in this stub even when the caller asks for no
            // order. A greenDAO query builder adds no ORDER BY unless orderAsc or orderDesc is
            // called, so there the rows come in whatever order SQLite returns them.
            Cursor c = db.query(TABLE, null, where.isEmpty() ? null : clause.toString(), where.isEmpty() ? null : args,
                    null, null, "sort_index", limit < 0 ? null : String.valueOf(limit));
            List<NovelRecord> list = new ArrayList<>();
            try {
                while (c.moveToNext()) {
                    NovelRecord r = new NovelRecord();
                    r.id = c.getLong(c.getColumnIndex("_id"));
                    r.setTitle(c.getString(c.getColumnIndex("title")));
                    r.setAuthor(c.getString(c.getColumnIndex("author")));
                    r.setUrl(c.getString(c.getColumnIndex("url")));
                    r.setIconUrl(c.getString(c.getColumnIndex("icon_url")));
                    r.setNewestChapter(c.getString(c.getColumnIndex("newest_chapter")));
                    r.setSortIndex(c.getInt(c.getColumnIndex("sort_index")));
                    r.setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
                    list.add(r);
                }
            } finally {
                c.close();
            }
            return list;
        }
    }

    public QueryBuilder queryBuilder() {
        return new QueryBuilder();
    }

    private static ContentValues values(NovelRecord r) {
        ContentValues v = new ContentValues();
        v.put("title", r.getTitle());
        v.put("author", r.getAuthor());
        v.put("url", r.getUrl());
        v.put("icon_url", r.getIconUrl());
        v.put("newest_chapter", r.getNewestChapter());
        v.put("sort_index", r.getSortIndex());
        v.put("update_time", r.getUpdateTime());
        return v;
    }

    public long insert(NovelRecord record) {
        long id = db.insert(TABLE, null, values(record));
        if (id > 0) record.id = id;
        return id;
    }

    public void update(NovelRecord record) {
        db.update(TABLE, values(record), "_id = ?", new String[]{String.valueOf(record.getId())});
    }
}
