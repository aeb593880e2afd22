/*
 * Robolectric tests for the tag strip shown on an expanded screen, which holds one tag per open
 * tab, titled with the page's url or the start page name. Each test first switches the flipper to
 * expanded mode with onExpandScreenChanged(true, false). The tests load pages and call
 * onPageFinished themselves through the WebView shadow, since a tag's text changes only when the
 * page finishes. Tabs are driven through the expanded url bar's menu popup, tag clicks and the
 * bottom bar's close action. The checks cover which WebView is current and shown, the tag count
 * and selectedIndex.
 */
package com.qihoo.browser.homepage.foldscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.HomeRootView;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTagsStripTest {
    @Test
    public void dividersStandBetweenTagsButNotBesideTheSelectedOne() {
        HomeRootView root = Robolectric.buildActivity(BrowserActivity.class).setup().get().getHomeRootView();
        root.getTabPageFlipper().onExpandScreenChanged(true, false);
        root.loadUrl("https://example.org/");
        Shadows.shadowOf(root.getWebView()).getWebViewClient().onPageFinished(root.getWebView(), "https://example.org/");
        WebTagsContentLinearLayout tags = root.getTags();
        assertEquals(View.VISIBLE, ((View) tags.getParent()).getVisibility());
        assertEquals("https://example.org/", ((TextView) tags.getChildAt(0)).getText().toString());

        // Three blank 100 by 40 tags join the page's tag, making four. Measuring with an
        // unspecified width lets the strip take the width it needs, so every tag's right edge is
        // set.
        for (int i = 0; i < 3; i++) tags.addView(new TextView(tags.getContext()), new android.widget.LinearLayout.LayoutParams(100, 40));
        tags.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, tags.getMeasuredWidth(), 40);
        // selectedIndex is set directly, with no click, so only the divider drawing rule is under
        // test.
        tags.selectedIndex = 2;
        final List<Float> lines = new ArrayList<>();
        // The canvas subclass records the start x of every drawLine call and draws nothing, so the
        // list holds one x per divider, in drawing order.
        Canvas recorder = new Canvas(Bitmap.createBitmap(tags.getWidth(), 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(startX);
            }
        };
        tags.draw(recorder);
        // four tags, the third selected: only the first tag's right edge and the last tag's right edge
        List<Float> expected = new ArrayList<>();
        expected.add((float) tags.getChildAt(0).getRight());
        expected.add((float) tags.getChildAt(3).getRight());
        assertEquals(expected, lines);
    }

    @Test
    public void newTabOpensAFurtherTabTagsSwitchThemAndCloseClosesTheShownOne() {
        HomeRootView root = Robolectric.buildActivity(BrowserActivity.class).setup().get().getHomeRootView();
        root.getTabPageFlipper().onExpandScreenChanged(true, false);
        root.getNewUrlBar().open("https://example.org/one");
        WebView first = root.getWebView();
        Shadows.shadowOf(first).getWebViewClient().onPageFinished(first, "https://example.org/one");

        // the menu tapped twice: the first popup closes, one stays open
        PopupWindow firstMenu = tapMenu(root);
        // Row a1g opens a new tab. It becomes current and shows the start page, which adds a
        // second tag selected at index 1.
        tapMenuRow(root, R.id.a1g);
        assertFalse(firstMenu.isShowing());
        WebView second = root.getWebView();
        assertNotSame(first, second);
        assertTrue(root.isStartPageShown());
        WebTagsContentLinearLayout tags = root.getTags();
        assertEquals(2, tags.getChildCount());
        assertEquals(1, tags.selectedIndex);
        assertEquals(root.getContext().getString(R.string.browser_start_page), ((TextView) tags.getChildAt(1)).getText().toString());
        // Opening a url in the new tab and finishing its load renames tag 1 to that url.
        root.getNewUrlBar().open("https://example.org/two");
        Shadows.shadowOf(second).getWebViewClient().onPageFinished(second, "https://example.org/two");
        assertEquals("https://example.org/two", ((TextView) tags.getChildAt(1)).getText().toString());

        // Clicking tag 0 switches back. The first WebView becomes current and its container is
        // shown, while the second tab's container stays attached but hidden; the tag's selected
        // state follows.
        tags.getChildAt(0).performClick();
        assertSame(first, root.getWebView());
        assertEquals(View.VISIBLE, first.getVisibility());
        assertTrue(((View) first.getParent()).isShown());
        assertFalse(((View) second.getParent()).isShown());
        assertFalse(root.isStartPageShown());
        assertEquals(0, tags.selectedIndex);
        assertTrue(tags.getChildAt(0).isSelected());

        // Selecting tag 1 and then ACTION_CLOSE closes the shown tab. Its container is detached
        // and its tag removed, and the first tab becomes current again, with its own url as the
        // last loaded.
        tags.getChildAt(1).performClick();
        root.getBottomBarManager().actionPerformed(HomeRootView.BottomBarManager.ACTION_CLOSE);
        assertSame(first, root.getWebView());
        assertNull(((View) second.getParent()).getParent());
        assertEquals(1, tags.getChildCount());
        assertEquals("https://example.org/one", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("https://example.org/one", Shadows.shadowOf(root.getWebView()).getLastLoadedUrl());
    }

    private static void tapMenuRow(HomeRootView root, int row) {
        tapMenu(root).getContentView().findViewById(row).performClick();
    }

    /**
     * Clicks every child of the expanded url bar whose tag equals the Integer 65536029, then
     * returns the static ExpandUrlBar.currentPopup, which the click has set to the menu it opened.
     */
    private static PopupWindow tapMenu(HomeRootView root) {
        ViewGroup bar = root.getExpandUrlBar();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (Integer.valueOf(65536029).equals(bar.getChildAt(i).getTag())) bar.getChildAt(i).performClick();
        }
        return ExpandUrlBar.currentPopup;
    }
}
