package com.qihoo.browser.homepage.news;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.browser.BrowserActivity;

/** The news lock screen: while started, turning the screen on shows the browser's news start page. */
public class NewsScreenLockHelper {
    private static BroadcastReceiver sReceiver;

    public static void start(Application app) {
        if (sReceiver != null) return;
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.startActivity(new Intent(context, BrowserActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        app.registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public static void stop(Application app) {
        if (sReceiver == null) return;
        app.unregisterReceiver(sReceiver);
        sReceiver = null;
    }
}
