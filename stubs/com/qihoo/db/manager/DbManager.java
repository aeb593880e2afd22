// Stand-in for the vendor's database library (com.qihoo.db): the app's data database (data.db) and its DAOs;
// init(context) opens it.
package com.qihoo.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.db.entity.NovelRecordDao;

public class DbManager {
    private static DbManager instance;
    private final NovelRecordDao novelDao;

    private DbManager(Context context) {
        SQLiteDatabase db = new SQLiteOpenHelper(context, "data.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(NovelRecordDao.SCHEMA);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        novelDao = new NovelRecordDao(db);
    }

    public static synchronized void init(Context context) {
        instance = new DbManager(context.getApplicationContext());
    }

    public static synchronized DbManager getInstance() {
        return instance;
    }

    public NovelRecordDao getNovelDao() {
        return novelDao;
    }
}
