/*
 * Turns on the news lock screen by listening for screen-on broadcasts and bringing up the browser
 * activity each time. The static receiver field stops a second registration and lets stop
 * unregister the same receiver. openNewsDetail opens a saved news item's detail page through the
 * news SDK's launcher, passing its template, page type and scene as extras.
 */
package com.qihoo.browser.homepage.news;

import android.app.Activity;
import android.os.Bundle;
import com.qihoo360.newssdk.core.scene.SceneCommData;
import com.qihoo360.newssdk.view.action.NewsPageLauncher;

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
        // Starting again while already started does nothing, so the browser opens only once per
        // screen-on.
        if (sReceiver != null) return;
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver's context is not an activity, so the new-task flag is required to
                // start the browser from it.
                context.startActivity(new Intent(context, BrowserActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        // Screen-on broadcasts reach only receivers registered at runtime, which is why the
        // receiver is registered on the application.
        app.registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public static void stop(Application app) {
        if (sReceiver == null) return;
        app.unregisterReceiver(sReceiver);
        // Clearing the field lets a later start register a new receiver.
        sReceiver = null;
    }


    /** Opens a saved news item's detail page from its template, in the scene it was saved from. */
    public static void openNewsDetail(Activity activity, String url, String template, SceneCommData scene) {
        Bundle extras = new Bundle();
        extras.putString("extra_key_initial_template", template);
        extras.putString("extra_key_page_type", "news_detail_page");
        // The scene is passed as its string form.
        extras.putString("extra_key_scene", scene.toString());
        NewsPageLauncher.open(activity, url, extras);
    }
}
