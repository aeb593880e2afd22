// Stands in for the vendor's common library (com.qihoo.common.base): the status bar's height.
package com.qihoo.common.base;

import android.app.Activity;

public class StatusBarUtils {
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
