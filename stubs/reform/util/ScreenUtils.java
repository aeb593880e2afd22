// Stand-in for the vendor's reform.util helpers, which no registry serves: screen orientation.
package reform.util;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenUtils {
    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
