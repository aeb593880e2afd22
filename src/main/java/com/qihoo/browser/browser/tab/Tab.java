/*
 * Wraps one CustomWebView, applies the user's stored browser settings to it when the tab is built,
 * and passes navigation calls straight to the view. The search engine is copied from settings at
 * construction, so later changes reach an existing tab only through setSearchEngine. TabController
 * supplies the shared search filter. destroy clears the controller's current tab when it is this
 * one, then destroys the view.
 */
package com.qihoo.browser.browser.tab;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.qihoo.browser.browser.bottombar.BottomBarUaHelper;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.webkit.extension.WebSettingsExtension;
import com.qihoo.webkit.extension.WebViewStaticsExtension;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

/** One browser tab: its web view, what it shows and the settings applied to its pages. */
public class Tab {
    /** The agent pages get in PC mode (user agent setting R.string.a6h): a desktop browser's. */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    /**
     * Static, so all tabs share one home URL.
     */
    private static String sHomeUrl;
    private final CustomWebView mWebView;
    /**
     * Kept for the tab's lifetime only; destroy empties the list.
     */
    private final List<Object> mExtensions = new ArrayList<>();
    private int mSearchEngine;

    private Tab(Activity activity) {
        // The view must exist before configureSettings runs, because that method reads the view's
        // context for the a6h string.
        mWebView = new CustomWebView(activity);
        mSearchEngine = AppSettings.BrowserSettings.getSearchEngine();
        configureSettings(mWebView.getSettings());
    }

    public static Tab create(Activity activity) {
        return new Tab(activity);
    }

    public static void setHomeUrl(String url) {
        sHomeUrl = url;
    }

    public static String getHomeUrl() {
        return sHomeUrl;
    }

    public void addExtension(Object extension) {
        mExtensions.add(extension);
    }

    public CustomWebView getWebView() {
        return mWebView;
    }

    /**
     * Returns the same view as getWebView.
     */
    public CustomWebView getWebPage() {
        return mWebView;
    }

    /** Applies the user's page settings (user agent, text size, images, engine settings). */
    public void configureSettings(WebSettings settings) {
        String ua = AppSettings.BrowserSettings.getUserAgent();
        // Choosing the user agent: the a6h string maps to the desktop agent, and a user-defined
        // choice maps to the stored custom value. An empty value or "phone" gives null, which
        // resets the view to its default agent.
        if (mWebView.getContext().getString(R.string.a6h).equals(ua)) ua = DESKTOP_USER_AGENT;
        else if (BottomBarUaHelper.isUserUa(ua)) ua = AppSettings.BrowserSettings.getUaValue();
        settings.setUserAgentString(TextUtils.isEmpty(ua) || "phone".equals(ua) ? null : ua);
        settings.setTextZoom(AppSettings.BrowserSettings.getWebTextSize());
        boolean images = AppSettings.BrowserSettings.isLoadImagesEnabled();
        settings.setLoadsImagesAutomatically(images);
        // Both calls follow one flag: with images off, they neither load automatically nor come
        // from the network.
        settings.setBlockNetworkImage(!images);
        // Incognito is set statically on the engine, so it affects every view, not only this tab.
        WebViewStaticsExtension.setIncognitoMode(AppSettings.BrowserSettings.isIncognitoMode());
        // Runs last so the engine extension picks up every value set above.
        WebSettingsExtension.get(settings).syncSettings();
    }

    /** Gives the page shown the colours chosen under the menu's page colours; the default scheme (-1) leaves pages their own. */
    public void applyWebColors() {
        int bg = AppSettings.BrowserSettings.getColorSchemeIndex();
        // Masking drops the alpha byte so %06x prints exactly six hex digits, e.g. 0xFF1E1E1E
        // becomes 1e1e1e.
        String css = bg == -1 ? "" : String.format("*{background-color:#%06x !important;color:#%06x !important;border-color:#%06x !important}",
                bg & 0xffffff, AppSettings.BrowserSettings.getWebTextColor() & 0xffffff, AppSettings.BrowserSettings.getWebBorderColor() & 0xffffff);
        // With -1 the view background becomes opaque white, since -1 is 0xFFFFFFFF.
        mWebView.setBackgroundColor(bg);
        // Later calls reuse the style element with id web_colors, so new colours replace the old
        // ones, and the empty css of the default scheme removes them.
        mWebView.evaluateJavascript("(function(){var s=document.getElementById('web_colors')||document.documentElement.appendChild("
                + "document.createElement('style'));s.id='web_colors';s.textContent='" + css + "';})()", null);
    }

    /** The search engine's address for the words, or the user's own engine (1006) with %1$s for them. */
    public String getSearchUrl(String words) {
        String filter = TabController.getInstance().getSearchFilter();
        // Only the words are encoded; the filter is appended unchanged after '&'. Example: words
        // "a b" with no filter put a%20b into the address.
        String query = Uri.encode(words) + (TextUtils.isEmpty(filter) ? "" : "&" + filter);
        // Engine 1006 uses the custom template only when one is stored; without one it falls
        // through to the default branch.
        if (mSearchEngine == 1006 && !TextUtils.isEmpty(AppSettings.BrowserSettings.getCustomSearchEngine())) {
            return String.format(AppSettings.BrowserSettings.getCustomSearchEngine(), query);
        }
        switch (mSearchEngine) {
            case 1001: return "https://duckduckgo.com/?q=" + query;
            case 1002: return "https://www.baidu.com/s?wd=" + query;
            case 1004: return "https://www.sogou.com/web?query=" + query;
            // Any code not listed above, including 1006 without a template, gets this address.
            default: return "https://www.bing.com/search?q=" + query;
        }
    }

    public void setSearchEngine(int engine) {
        mSearchEngine = engine;
    }

    public int getSearchEngine() {
        return mSearchEngine;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public String getTitle() {
        return mWebView.getTitle();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goForward() {
        mWebView.goForward();
    }

    public void reload() {
        mWebView.reload();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void destroy(boolean removeView) {
        // The view is detached only when asked and only if its parent is a ViewGroup. The
        // controller's current tab is cleared before the view is destroyed, so the controller
        // never hands out a destroyed view.
        if (removeView && mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mExtensions.clear();
        if (TabController.getInstance().getCurrentTab() == this) TabController.getInstance().setCurrentTab(null);
        mWebView.destroy();
    }
}
