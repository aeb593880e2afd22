/*
 * Reloads the start page through the activity's home root view. Nothing happens when the activity
 * or that view is null.
 */
package com.qihoo.browser;

/** Refreshes the news start page of the browser. */
public class NewsRefreshHelper {
    /** reason: what asked for it (the news SDK's refresh reason codes). */
    public static void refresh(BrowserActivity activity, int reason) {
        if (activity != null && activity.getHomeRootView() != null) activity.getHomeRootView().loadStartPage();
    }
}
