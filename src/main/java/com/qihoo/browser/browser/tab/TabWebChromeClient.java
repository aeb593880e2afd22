/*
 * A chrome client bound to one activity and one tab; it logs the page's console messages at debug
 * level.
 */
package com.qihoo.browser.browser.tab;

import android.app.Activity;
import android.util.Log;

import com.qihoo.webkit.WebChromeClient;

/** The tab's chrome client: progress, title and the page's console. */
public class TabWebChromeClient extends WebChromeClient {
    protected Activity mActivity;
    protected Tab mTab;

    public TabWebChromeClient(Activity activity, Tab tab) {
        mActivity = activity;
        mTab = tab;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // The format is source, colon, line, space, message.
        Log.d("TabWebChromeClient", sourceID + ":" + lineNumber + " " + message);
    }

    /**
     * Drops both references so the client holds neither the activity nor the tab once the tab is
     * gone; both are null afterwards.
     */
    public void destroy() {
        mActivity = null;
        mTab = null;
    }
}
