/*
 * Callback that ThemeModeManager calls with the new theme whenever one is applied, and once at
 * registration when asked.
 */
package com.qihoo.browser.theme;

import com.qihoo.browser.theme.models.ThemeModel;

/** Told when the app's theme (day or night) changes. */
public interface ThemeChangeListener {
    void onThemeChanged(ThemeModel themeModel);
}
