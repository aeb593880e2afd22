package com.qihoo.browser.browser;

/** Sizes of the browser screen that popups keep clear of. */
public class BrowserView {
    /** Height in pixels of the browser's bottom bar, set when the bar is laid out. */
    public static int bottomBarHeight;
}
