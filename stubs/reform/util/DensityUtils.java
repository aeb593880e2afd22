// Stand-in for the vendor's reform.util helpers, which no registry serves: dp to pixels.
package reform.util;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
