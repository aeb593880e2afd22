/*
 * Keeps one process-wide current task. setCurrent stores the application context in it, so the
 * held info does not keep an activity alive.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.Context;

/** Holds the paid task in progress. */
public class CpaManager {
    private static CpaInfo current;

    public static CpaInfo getCurrent() {
        return current;
    }

    public static void setCurrent(Context context, CpaInfo info) {
        info.context = context.getApplicationContext();
        current = info;
    }

    public static void init(Activity activity, CpaInfo info) {
        setCurrent(activity, info);
    }
}
