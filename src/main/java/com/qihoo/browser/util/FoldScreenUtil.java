/*
 * Treats the screen as expanded when its smallest width reaches 600 dp, read from the app
 * context's configuration or from one passed in.
 */
package com.qihoo.browser.util;

import android.content.res.Configuration;

import com.qihoo.browser.AppContext;

/** Whether a fold screen is open: the screen is then at least tablet-wide (600 dp on its short side). */
public class FoldScreenUtil {
    public static boolean isExpanded() {
        return isExpanded(AppContext.getContext().getResources().getConfiguration());
    }

    public static boolean isExpanded(Configuration configuration) {
        // smallestScreenWidthDp does not depend on orientation, so rotating the device does not
        // change the answer.
        return configuration.smallestScreenWidthDp >= 600;
    }
}
