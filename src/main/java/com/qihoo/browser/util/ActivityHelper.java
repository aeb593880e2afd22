package com.qihoo.browser.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** Screen-wide settings of an activity. */
public class ActivityHelper {
    public static void lockPortraitOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
