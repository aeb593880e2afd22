package com.qihoo.browser.browser;

import android.app.Activity;

import com.qihoo.browser.dialog.SearchPopup;

/** The search engines: shows the chooser that switches the engine in use. */
public class SearchEngineManager {
    public static class Holder {
        private static final SearchEngineManager INSTANCE = new SearchEngineManager();

        public static SearchEngineManager getInstance() {
            return INSTANCE;
        }
    }

    /** fromUrlBar: whether the url bar asked (it keeps its own focus); the chooser is the same. */
    public void showSearchPopup(Activity activity, boolean fromUrlBar, SearchPopup.OnSearchPopupListener listener) {
        new SearchPopup(activity, listener).show();
    }
}
