/*
 * Lets tests reach screens the way a user does. tap() and open() look up a MENU entry by its label
 * or by its target screen, and tapCell() opens the menu dialog, lays out its grid and clicks that
 * cell. open() then returns the intent the click started, so a test can build the next activity
 * from it.
 */
package com.qihoo.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Opens the launcher's menu grid and taps a cell, as a user does. */
public class MenuTaps {
    /** Taps the cell labelled textRes. */
    public static void tap(BrowserActivity activity, int textRes) {
        for (int i = 0; i < BrowserActivity.MENU.size(); i++) {
            if (BrowserActivity.MENU.get(i).textRes == textRes) {
                tapCell(activity, i);
                return;
            }
        }
        // No entry matched, so the test fails and names the label's text.
        throw new AssertionError("no menu entry " + activity.getString(textRes));
    }

    /** Taps the cell that opens screen; returns the intent it started. */
    public static Intent open(BrowserActivity activity, Class<?> screen) {
        for (int i = 0; i < BrowserActivity.MENU.size(); i++) {
            if (BrowserActivity.MENU.get(i).screen == screen) {
                tapCell(activity, i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry for " + screen.getName());
    }

    private static void tapCell(BrowserActivity activity, int position) {
        activity.getHomeRootView().getBottomBarManager().actionPerformed(HomeRootView.BottomBarManager.ACTION_MENU);
        View root = ShadowDialog.getLatestDialog().findViewById(ViewIds.id.common_shade_grid_layout_ry).getRootView();
        // Up to 20000 px tall, so that every row is laid out and every cell has a view holder, not
        // only the first screenful.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        RecyclerView grid = root.findViewById(ViewIds.id.common_shade_grid_layout_ry);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click posted, such as a theme change, before returning.
        ShadowLooper.idleMainLooper();
    }
}
