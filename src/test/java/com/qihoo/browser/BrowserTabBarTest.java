/*
 * Drives the address bar, the page settings and the fold-screen expanded bar of a freshly started
 * BrowserActivity, reading results from the shadow WebView and from AppSettings. start() builds a
 * new activity for each test. withTag() finds expanded-bar buttons by their Integer tag, the same
 * values that are passed to BottomBarManager actions. The expanded bar's menu popup lives in the
 * static ExpandUrlBar.currentPopup, which the @After hook dismisses.
 */
package com.qihoo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.qihoo.browser.browser.locationbar.NewUrlBar;
import com.qihoo.browser.coffer.CheckBoxSwitchPreference;
import com.qihoo.browser.homepage.foldscreen.ExpandUrlBar;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.webkit.extension.WebViewStaticsExtension;
import com.truefruit.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowserTabBarTest {
    /**
     * Each call creates and sets up a new activity, so tests share only static state such as
     * settings and the popup.
     */
    private HomeRootView start() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get().getHomeRootView();
    }

    /**
     * Boxes the tag so that equals() can match an Integer tag; only direct children are searched,
     * and the method returns null when none carries the tag.
     */
    private static View withTag(ViewGroup group, int tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (Integer.valueOf(tag).equals(group.getChildAt(i).getTag())) return group.getChildAt(i);
        }
        return null;
    }

    /** The menu popup is shared by every bar: closed here, so no later test finds this one. */
    @After
    public void closeMenu() {
        if (ExpandUrlBar.currentPopup != null) ExpandUrlBar.currentPopup.dismiss();
    }

    @Test
    public void typedAddressesAndSearchWordsLoadInTheTab() {
        HomeRootView root = start();
        NewUrlBar bar = root.getNewUrlBar();
        bar.open("example.org/a");
        assertEquals("http://example.org/a", Shadows.shadowOf(root.getWebView()).getLastLoadedUrl());
        assertFalse(root.isStartPageShown());
        bar.open("hello world");
        // Words with a space are not treated as an address, so they go to the default search URL
        // with the space encoded as %20.
        assertEquals("https://www.bing.com/search?q=hello%20world", Shadows.shadowOf(root.getWebView()).getLastLoadedUrl());
        // %1$s is a format placeholder; the assertion below shows "cats" put in its place once
        // engine 1006 is selected.
        AppSettings.BrowserSettings.setCustomSearchEngine("https://find.example/?q=%1$s");
        root.getTab().setSearchEngine(1006);
        bar.open("cats");
        assertEquals("https://find.example/?q=cats", Shadows.shadowOf(root.getWebView()).getLastLoadedUrl());
        // Closing the tab brings the start page back.
        root.getBottomBarManager().actionPerformed(HomeRootView.BottomBarManager.ACTION_CLOSE);
        assertTrue(root.isStartPageShown());
    }

    @Test
    public void pageSettingsTakeEffectOnTheTab() {
        HomeRootView root = start();
        AppSettings.BrowserSettings.setTextZoom(150);
        AppSettings.BrowserSettings.setUserAgent("Agent/1.0");
        // The new settings reach the WebView only after the main looper runs its posted work.
        ShadowLooper.idleMainLooper();
        WebSettings settings = root.getWebView().getSettings();
        assertEquals(150, settings.getTextZoom());
        assertEquals("Agent/1.0", settings.getUserAgentString());
    }

    @Test
    public void expandedBarCarriesOutItsButtonsAndMenuSwitches() {
        HomeRootView root = start();
        // Expanded mode shows ExpandUrlBar and moves NewUrlBar into it, as the next two assertions
        // check.
        root.getTabPageFlipper().onExpandScreenChanged(true, false);
        ExpandUrlBar bar = root.getExpandUrlBar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertSame(bar, root.getNewUrlBar().getParent());
        for (String url : new String[]{"https://example.org/1", "https://example.org/2"}) {
            root.loadUrl(url);
            // Each URL is also pushed into the shadow's history, so back and forward have entries
            // to move between.
            Shadows.shadowOf(root.getWebView()).pushEntryToHistory(url);
        }
        withTag(bar, HomeRootView.BottomBarManager.ACTION_NAV_BACK).performClick();
        assertEquals(1, Shadows.shadowOf(root.getWebView()).getGoBackInvocations());
        withTag(bar, HomeRootView.BottomBarManager.ACTION_NAV_FORWARD).performClick();
        assertEquals(1, Shadows.shadowOf(root.getWebView()).getGoForwardInvocations());
        // The button with this tag opens the popup that is stored in currentPopup.
        withTag(bar, 65536029).performClick();
        assertNotNull(ExpandUrlBar.currentPopup);
        CheckBoxSwitchPreference incognito = ExpandUrlBar.currentPopup.getContentView().findViewById(R.id.a1l);
        // One click on the incognito row updates the setting, the WebView statics extension and
        // the tab's cache mode together.
        incognito.performClick();
        assertTrue(AppSettings.BrowserSettings.isIncognitoMode());
        assertTrue(WebViewStaticsExtension.isIncognitoMode());
        assertEquals(WebSettings.LOAD_NO_CACHE, root.getWebView().getSettings().getCacheMode());
        root.getTabPageFlipper().onExpandScreenChanged(false, false);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void expandedMenuPrivacyRowSwitchesProtectionOnAndOpensItsSettings() {
        HomeRootView root = start();
        root.getTabPageFlipper().onExpandScreenChanged(true, false);
        withTag(root.getExpandUrlBar(), 65536029).performClick();
        CheckBoxSwitchPreference privacy = ExpandUrlBar.currentPopup.getContentView().findViewById(R.id.a1m);
        // Checking the privacy row both saves the setting and starts PrivacySettingActivity, whose
        // class name is compared as a string.
        privacy.performClick();
        assertTrue(privacy.isChecked());
        assertTrue(AppSettings.BrowserSettings.isPrivacyProtectEnabled());
        assertEquals("com.qihoo.browser.activity.PrivacySettingActivity",
                Shadows.shadowOf((android.app.Activity) root.getContext()).getNextStartedActivity().getComponent().getClassName());
    }
}
