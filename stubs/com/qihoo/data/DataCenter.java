// Stand-in for the vendor's data library (com.qihoo.data): the app's stores, opened on first use.
package com.qihoo.data;

import android.content.Context;

public class DataCenter {
    private static DataCenter sInstance;
    private static Context sContext;
    private GridStore mGridStore;

    /** Called by the application at start: the stores open on it. */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sInstance = null;
    }

    public static synchronized DataCenter getInstance() {
        if (sInstance == null) sInstance = new DataCenter();
        return sInstance;
    }

    public synchronized GridStore getGridStore() {
        if (mGridStore == null) mGridStore = new GridStore(sContext);
        return mGridStore;
    }
}
