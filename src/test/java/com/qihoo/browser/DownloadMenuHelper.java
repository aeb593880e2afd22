package com.qihoo.browser;

import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

/** Taps the launcher's menu entry that opens a screen, as the download tests' user does. */
public class DownloadMenuHelper {
    public static Intent open(BrowserActivity browser, Class<?> screen) {
        for (int i = 0; i < BrowserActivity.MENU.size(); i++) {
            if (BrowserActivity.MENU.get(i).screen == screen) browser.openMenuEntry(i);
        }
        return shadowOf(browser).getNextStartedActivity();
    }

    /** Taps the menu entry labelled textRes. */
    public static void tap(BrowserActivity browser, int textRes) {
        for (int i = 0; i < BrowserActivity.MENU.size(); i++) {
            if (BrowserActivity.MENU.get(i).textRes == textRes) browser.openMenuEntry(i);
        }
    }
}
