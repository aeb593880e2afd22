/*
 * Static helpers that set an activity's requested orientation, read its full-screen flag and close
 * dialogs when it goes away. updateScreenOrientation and restoreOrientation read the stored mode
 * on each call, so lockOrientation lasts only until restoreOrientation applies the stored choice
 * again.
 */
package com.qihoo.browser.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.settings.AppSettings;

/** Screen-wide settings of an activity. */
public class ActivityHelper {
    public static void lockPortraitOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Applies the stored rotation choice: 1 keeps the screen in portrait, 2 follows the system. */
    public static void updateScreenOrientation(Activity activity) {
        // Any stored value other than 2, including 1, gives portrait.
        activity.setRequestedOrientation(AppSettings.BrowserSettings.getScreenOrientationMode() == 2
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** A screen is going away: closes the tagged dialogs it still shows. */
    public static void releaseActivity(Activity activity) {
        // Repeats the call until SlideBaseDialog.intercept returns false. The empty body means all
        // the work happens inside that call.
        while (SlideBaseDialog.intercept(activity)) { }
    }

    public static void onActivityDestroy(Activity activity) { releaseActivity(activity); }

    public static void onActivityDestroyed(Activity activity) { releaseActivity(activity); }

    /** True when the activity's window hides the status bar. */
    public static boolean isFullScreen(android.content.Context context) {
        // A Context that is not an Activity always reads as not full screen.
        return context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** While a tool view (the doodle editor) is on screen, the screen keeps its orientation. */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void restoreOrientation(Activity activity) {
        updateScreenOrientation(activity);
    }
}
