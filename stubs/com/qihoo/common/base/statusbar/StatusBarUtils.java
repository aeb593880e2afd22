// Stand-in for the vendor's common library (com.qihoo.common.base.statusbar): light or dark status
// bar icons (API 23 and up).
package com.qihoo.common.base.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtils {
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void applyStatusBarMode(Activity activity, boolean darkIcons) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
