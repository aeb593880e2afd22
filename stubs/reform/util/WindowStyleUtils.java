// Stand-in for the vendor's reform.util helpers, which no registry serves: the window's full-screen style.
package reform.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class WindowStyleUtils {
    public static boolean isFullScreen(Window window, Activity activity) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isWindowStyleApplied(Window window, Activity activity) {
        return isFullScreen(window, activity);
    }
}
