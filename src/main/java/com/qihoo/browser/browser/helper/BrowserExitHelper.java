package com.qihoo.browser.browser.helper;

import android.app.Activity;

import com.qihoo.browser.browser.tab.Tab;

/** Ends a tab's page work when its screen closes: the load stops on finish, the view goes on release. */
public class BrowserExitHelper {
    private Tab mTab;

    public BrowserExitHelper(Tab tab, Activity activity) {
        mTab = tab;
    }

    /** Stops the page's load; returns true only when the finish must wait, which it never needs to here. */
    public boolean interceptFinish(Activity activity) {
        if (mTab != null) mTab.getWebView().stopLoading();
        return false;
    }

    public void release(Activity activity) {
        mTab = null;
    }
}
