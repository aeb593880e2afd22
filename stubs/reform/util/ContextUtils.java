// Stand-in for the vendor's reform.util helpers, which no registry serves: whether dialogs show their title tips
// (always, here).
package reform.util;

import android.content.Context;

public class ContextUtils {
    public static boolean shouldShowTitleTips(Context context) {
        return true;
    }
}
