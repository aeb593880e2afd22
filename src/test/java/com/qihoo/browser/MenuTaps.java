package com.qihoo.browser;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Opens the launcher's menu grid and taps the cell labelled textRes, as a user does. */
public class MenuTaps {
    public static void tap(BrowserActivity activity, int textRes) {
        activity.getHomeRootView().getBottomBarManager().actionPerformed(HomeRootView.BottomBarManager.ACTION_MENU);
        View root = ShadowDialog.getLatestDialog().findViewById(ViewIds.id.common_shade_grid_layout_ry).getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        RecyclerView grid = root.findViewById(ViewIds.id.common_shade_grid_layout_ry);
        for (int i = 0; i < BrowserActivity.MENU.size(); i++) {
            if (BrowserActivity.MENU.get(i).textRes == textRes) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + activity.getString(textRes));
    }
}
