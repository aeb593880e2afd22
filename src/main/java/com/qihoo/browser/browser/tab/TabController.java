/*
 * A process-wide singleton holding the current tab and the search time filter that every tab's
 * getSearchUrl appends. Tab.destroy resets the current tab to null when it is the destroyed one,
 * so callers must handle a null tab.
 */
package com.qihoo.browser.browser.tab;

/** Keeps the browser's current tab, which the bar, the menu and the dialogs act on. */
public class TabController {
    private static final TabController sInstance = new TabController();
    private Tab mCurrentTab;
    private String mSearchFilter;

    public static TabController getInstance() {
        return sInstance;
    }

    /** The time filter of searches (a SearchTimeUtils.TimeRange token), null for any time. */
    public String getSearchFilter() {
        return mSearchFilter;
    }

    public void setSearchFilter(String filter) {
        mSearchFilter = filter;
    }

    public Tab getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(Tab tab) {
        mCurrentTab = tab;
    }

    public String getCurrentUrl() {
        // Null when no tab is current.
        return mCurrentTab != null ? mCurrentTab.getUrl() : null;
    }

    /** Opens a URL (or a local file path) in the current tab. */
    public void openUrl(String url, boolean fromUser) {
        // With no current tab, the URL is dropped without any notice.
        if (mCurrentTab != null) mCurrentTab.loadUrl(url);
    }
}
