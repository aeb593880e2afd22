package com.qihoo.browser.settings;

/** Marks a screen that works on keys of the settings store. */
public interface PreferenceKeys {
}
