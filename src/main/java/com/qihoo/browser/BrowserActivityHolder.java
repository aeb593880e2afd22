/*
 * Passes through to AppContext's browser reference, which is null until a BrowserActivity has been
 * created.
 */
package com.qihoo.browser;

/** The live browser screen, for screens that update it. */
public class BrowserActivityHolder {
    public static BrowserActivity getBrowserActivity() {
        return AppContext.getBrowserActivity();
    }
}
