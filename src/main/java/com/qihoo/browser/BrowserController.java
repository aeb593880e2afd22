/*
 * Tracks a bookmark flag for the page that the root view's web view shows.
 */
package com.qihoo.browser;

import android.text.TextUtils;

/** The browser tab's state that other screens change: whether the page shown is bookmarked. */
public class BrowserController {
    private final HomeRootView rootView;
    private boolean favorite;

    BrowserController(HomeRootView rootView) {
        this.rootView = rootView;
    }

    /** Marks the page shown as bookmarked (or not) when its address is url. */
    public void updateFavoriteState(String url, boolean favorite) {
        // An empty url, or one that is not the web view's current URL, leaves the flag unchanged;
        // the flag is never reset when the page changes.
        if (!TextUtils.isEmpty(url) && url.equals(rootView.getWebView().getUrl())) this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
