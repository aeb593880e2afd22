/*
 * Opens the system's default-apps settings screen for a result with request code 102. When no
 * activity can handle that intent, the failure goes to the ActivityBase callback instead of
 * leaving the method.
 */
package com.qihoo.browser.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import com.qihoo.browser.activity.ActivityBase;

/** Makes the browser the default one: opens the system's default-apps screen. */
public class DefaultBrowserUtil {
    public static final int REQUEST_CODE = 102;

    /** Where the system has no default-apps screen, the activity's onActivityStartFail(e, 102) runs. */
    public static void setDefaultBrowser(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        try {
            // Checking resolution first sends a missing screen down the same
            // ActivityNotFoundException path as a start that fails.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                throw new ActivityNotFoundException(intent.getAction());
            }
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // For an activity that is not an ActivityBase, nothing further happens.
            if (activity instanceof ActivityBase) ((ActivityBase) activity).onActivityStartFail(e, REQUEST_CODE);
        }
    }
}
