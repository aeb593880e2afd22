/*
 * Keeps process-wide static references: the application set by init, the most recently created or
 * resumed activity, the browser screen, and three flags with plain getters and setters. init must
 * run before any getter returns the application. After that, lifecycle callbacks keep the activity
 * references current, and getCurrentContext falls back to the application when no activity is
 * held.
 */
package com.qihoo.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/** The app's static accessors: the application, the activity on top, the live browser screen and the app-wide flags. */
public class AppContext {
    private static MainApplication sApplication;
    private static Activity sCurrentActivity;
    private static BrowserActivity sBrowserActivity;
    private static boolean sDebugEnabled;
    private static boolean sExpandScreen;
    private static boolean sSimpleMode;

    static void init(MainApplication application) {
        sApplication = application;
        // Pause and stop leave sCurrentActivity alone, so a paused or stopped activity stays
        // current until another activity is created or resumed, or until it is destroyed.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                sCurrentActivity = activity;
                // The browser reference is set only at creation, so a second BrowserActivity
                // replaces the first.
                if (activity instanceof BrowserActivity) sBrowserActivity = (BrowserActivity) activity;
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { sCurrentActivity = activity; }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) {
                // Each reference is cleared only if it still names the destroyed activity, so a
                // newer activity set in the meantime is kept.
                if (activity == sCurrentActivity) sCurrentActivity = null;
                if (activity == sBrowserActivity) sBrowserActivity = null;
            }
        });
    }

    public static Context get() { return sApplication; }
    public static Context getContext() { return sApplication; }
    public static Context getApplicationContext() { return sApplication; }
    public static MainApplication getApplication() { return sApplication; }
    public static MainApplication getMainApplication() { return sApplication; }

    public static Context getCurrentContext() {
        return sCurrentActivity != null ? sCurrentActivity : sApplication;
    }

    public static Activity getCurrentActivity() { return sCurrentActivity; }
    public static Activity getTopActivity() { return sCurrentActivity; }
    public static BrowserActivity getBrowserActivity() { return sBrowserActivity; }

    public static boolean isSimpleMode() { return sSimpleMode; }
    public static void setSimpleMode(boolean simpleMode) { sSimpleMode = simpleMode; }
    public static boolean isDebugEnabled() { return sDebugEnabled; }
    public static void setDebugEnabled(boolean enabled) { sDebugEnabled = enabled; }
    public static boolean isExpandScreen() { return sExpandScreen; }
    public static void setExpandScreen(boolean expand) { sExpandScreen = expand; }
}
