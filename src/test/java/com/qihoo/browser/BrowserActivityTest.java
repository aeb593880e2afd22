/*
 * Boots BrowserActivity under Robolectric and checks two ways in. A plain launch renders the
 * start-page string into the web view, and its bottom-bar menu action opens a dialog whose grid
 * has one cell per MENU entry; a shortcut intent loads its URI directly.
 */
package com.qihoo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @Test
    public void launcherShowsStartPageAndMenu() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        HomeRootView root = activity.getHomeRootView();
        assertNotNull(root);
        assertEquals(activity.getString(com.truefruit.browser.R.string.browser_start_page),
                Shadows.shadowOf(root.getWebView()).getLastLoadDataWithBaseURL().data);
        root.getBottomBarManager().actionPerformed(HomeRootView.BottomBarManager.ACTION_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        RecyclerView grid = menu.findViewById(ViewIds.id.common_shade_grid_layout_ry);
        assertEquals(BrowserActivity.MENU.size(), grid.getAdapter().getItemCount());
    }

    @Test
    public void shortcutIntentOpensItsUrl() {
        // An ACTION_SHORTCUT intent carrying a data URI; the test expects that URI to become the
        // web view's URL.
        Intent intent = new Intent(BrowserActivity.ACTION_SHORTCUT, Uri.parse("https://example.org/page"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("https://example.org/page", activity.getHomeRootView().getWebView().getUrl());
    }
}
