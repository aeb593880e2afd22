/*
 * Holds no state of its own; every member comes from AppSettings.BrowserSettings, and INSTANCE is
 * the one object.
 */
package com.qihoo.browser.settings;

/**
 * The same settings as AppSettings.BrowserSettings under the name other files import
 * (Java reaches them through INSTANCE).
 */
public final class BrowserSettings extends AppSettings.BrowserSettings {
    public static final BrowserSettings INSTANCE = new BrowserSettings();

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private BrowserSettings() { }
}
