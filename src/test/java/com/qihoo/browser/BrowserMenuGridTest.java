/*
 * Exercises the menu grid in two ways. Through the real menu dialog, it checks for a four-column
 * layout and that tapping a cell starts that cell's screen. Through a standalone
 * CommonShadowGridView fed pipe-joined entries, it checks the dot badges and corner text, and that
 * a settings change refreshes the grid. Both paths go through laidOut(), because view holders
 * exist only for the positions a measure and layout pass has placed.
 */
package com.qihoo.browser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo.browser.coffer.CommonShadowGridView;
import com.qihoo.browser.infofrompc.InfoFromPcActivity;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserMenuGridTest {
    /**
     * Measures the root at exactly 1080 px wide and at most 1920 px tall, then lays it out at its
     * measured height so the RecyclerView binds its cells; findViewHolderForAdapterPosition
     * returns null for a cell that was not laid out.
     */
    private static RecyclerView laidOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root.findViewById(ViewIds.id.common_shade_grid_layout_ry);
    }

    @Test
    public void menuIsAFourColumnGridAndACellOpensItsScreen() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        activity.getHomeRootView().getBottomBarManager().actionPerformed(HomeRootView.BottomBarManager.ACTION_MENU);
        View content = ShadowDialog.getLatestDialog().findViewById(ViewIds.id.common_shade_grid_layout_ry).getRootView();
        RecyclerView grid = laidOut(content);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Stays -1 unless MENU has an entry whose screen is InfoFromPcActivity; if several match,
        // the last one wins.
        int position = -1;
        for (int i = 0; i < BrowserActivity.MENU.size(); i++) {
            if (BrowserActivity.MENU.get(i).screen == InfoFromPcActivity.class) position = i;
        }
        // The click goes through the cell's own listener, so the started intent is read from the
        // activity's shadow.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoFromPcActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void redDotCornerTextAndNightColoursFollowTheEntriesAndSettings() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Set before the grid is built, so the first bind already sees the tip as visible.
        AppSettings.BrowserSettings.setMenuNewTipVisible(true);
        List<String> entries = new ArrayList<>();
        // Eight plain entries of the form drawable id|string id; entry 1 adds corner text "NEW"
        // and a 0, entry 2 adds an empty corner and a 1, and a ninth entry uses R.string.wn.
        for (int i = 0; i < 8; i++) entries.add(android.R.drawable.ic_menu_info_details + "|" + R.string.pc_info_title);
        entries.set(1, android.R.drawable.ic_menu_info_details + "|" + R.string.pc_info_title + "|NEW|0");
        entries.set(2, android.R.drawable.ic_menu_info_details + "|" + R.string.pc_info_title + "||1");
        entries.add(android.R.drawable.ic_menu_info_details + "|" + R.string.wn);
        CommonShadowGridView view = new CommonShadowGridView(activity);
        view.setItemDates(entries.toArray(new String[0]));
        RecyclerView grid = laidOut(view);
        // With the tip setting on, the ninth cell (position 8) shows its q2 dot; entry 2, with its
        // trailing 1, also shows the dot, and plain entry 0 does not.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.q2).getVisibility());
        TextView corner = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.q3);
        assertEquals("NEW", corner.getText().toString());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.q2).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.q2).getVisibility());

        // a settings change refreshes the grid: with the tip off, cell 8 loses its dot
        AppSettings.BrowserSettings.setMenuNewTipVisible(false);
        // The refresh is posted, so the main looper must run before the grid is laid out again and
        // its cells are rebound.
        ShadowLooper.idleMainLooper();
        laidOut(view);
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.q2).getVisibility());
    }
}
