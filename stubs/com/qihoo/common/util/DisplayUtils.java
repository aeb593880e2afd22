// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves: dp to pixels
// by the display's density.
package com.qihoo.common.util;

import android.content.Context;

public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The callers' other names for dp2px. */
    public static int dp(Context context, float dp) { return dp2px(context, dp); }
    public static int dpToPx(Context context, float dp) { return dp2px(context, dp); }
    public static int dip2px(Context context, float dp) { return dp2px(context, dp); }
}
