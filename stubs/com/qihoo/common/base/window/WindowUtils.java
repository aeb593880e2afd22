// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves: window flags.
package com.qihoo.common.base.window;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {
    public static boolean isFullScreen(Window window, Context context) {
        return window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** True when the window is a normal (not full screen) window, so the status bar takes its room. */
    public static boolean checkWindow(Window window, Context context) {
        return window != null && !isFullScreen(window, context);
    }
}
