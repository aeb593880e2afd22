// Stand-in for the vendor's data library (com.qihoo.dao, greenDAO-generated stores), which no registry serves: the
// app's stores, opened on the context the application hands over at start.
package com.qihoo.dao;

import android.content.Context;

import com.qihoo.dao.gen.VideoModelDao;

public class DaoCenter {
    private static DaoCenter sInstance;
    private static Context sContext;
    private VideoModelDao videoDao;

    /** Called by the application at start: the stores open on it. */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sInstance = null;
    }

    public static synchronized DaoCenter getInstance() {
        if (sInstance == null) sInstance = new DaoCenter();
        return sInstance;
    }

    public synchronized VideoModelDao getVideoDao() {
        if (videoDao == null) videoDao = new VideoModelDao(sContext);
        return videoDao;
    }
}
