/*
 * Starts the app's shared services once per process. AppContext is given this application first,
 * then system info, the data and dao stores, the keep-alive manager and the download manager start
 * in that order.
 */
package com.qihoo.browser;

import android.app.Application;

import com.qihoo.browser.util.SystemInfo;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        SystemInfo.init();
        com.qihoo.data.DataCenter.init(this);
        com.qihoo.dao.DaoCenter.init(this);
        com.qihoo.browser.pullalive.PushAliveManager.init();
        // Once at start, before any download: tasks left from an earlier run are paused.
        com.qihoo.browser.browser.download.DownloadManager.getInstance().init(getPackageName());
    }
}
