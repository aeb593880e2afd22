/*
 * Checks SingleTabActivity as a single-page web screen started from intent extras. It checks which
 * URL it loads, that the title bar follows extra_show_title, and that the web view stays hidden
 * until the page finishes. It also checks how console messages from the page set the status bar
 * colour that statusBarThemeChange later applies.
 */
package com.qihoo.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.qihoo.browser.browser.tab.CustomWebView;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTabSingleTabTest {
    private SingleTabActivity start(boolean showTitle) {
        // SingleTabActivity reads the URL, the title and whether to show the title from extra_url,
        // extra_title and extra_show_title, and start() fixes all but the last.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleTabActivity.class)
                .putExtra("extra_url", "https://h5.feedback.example/feedback.html")
                .putExtra("extra_title", "Feedback")
                .putExtra("extra_show_title", showTitle)
                .putExtra("SCREEN_ORIENTATION_PORTRAIT", true);
        return Robolectric.buildActivity(SingleTabActivity.class, intent).setup().get();
    }

    @Test
    public void loadsItsPageAndShowsItWhenFinished() {
        SingleTabActivity activity = start(true);
        CustomWebView web = activity.getTab().getWebView();
        ShadowWebView shadow = Shadows.shadowOf(web);
        assertEquals("https://h5.feedback.example/feedback.html", shadow.getLastLoadedUrl());
        assertEquals("Feedback", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The web view starts invisible, and the Robolectric web view never loads pages, so the
        // client's onPageFinished is called by hand to make it visible and hide R.id.q7.
        assertEquals(View.INVISIBLE, web.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, "https://h5.feedback.example/feedback.html");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.q7).getVisibility());
    }

    @Test
    public void pageSetsStatusBarColourAndBadColourIsIgnored() {
        SingleTabActivity activity = start(false);
        // without a title the progress bar moves to the top of the screen
        assertEquals(activity.findViewById(R.id.q5), activity.findViewById(R.id.q6).getParent());
        View bar = new View(activity);
        // A message with the "$setTitleBarColor:" prefix is consumed and returns true, and its
        // colour is stored until statusBarThemeChange paints a view with it.
        assertTrue(activity.handleConsoleMessage("$setTitleBarColor:#ff0000", 1, "page"));
        activity.statusBarThemeChange(bar, true);
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
        // Messages without the prefix are not consumed and return false.
        assertFalse(activity.handleConsoleMessage("hello", 1, "page"));
        View other = new View(activity);
        // A colour that cannot be parsed is still consumed, but nothing is stored, so the next
        // view keeps a null background.
        assertTrue(activity.handleConsoleMessage("$setTitleBarColor:not-a-colour", 1, "page"));
        activity.statusBarThemeChange(other, true);
        assertEquals(null, other.getBackground());
    }
}
