/*
 * Holds the day/night theme as an int in the settings store under "theme_type". An in-memory theme
 * overrides it when applyTheme runs without saving. applyTheme is the one place that changes the
 * theme and notifies listeners, and the setters and alias methods all route to it or to
 * addListener/removeListener. Listeners live in a plain list owned by the single instance, and the
 * static removal methods reach that list through getInstance.
 */
package com.qihoo.browser.theme;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.models.ThemeModel;

import java.util.ArrayList;
import java.util.List;

/** The app's day/night theme: kept in the settings store across restarts; listeners are told on change. */
public class ThemeModeManager {
    private static final String KEY_THEME_TYPE = "theme_type";
    private static ThemeModeManager sInstance;

    private final List<ThemeChangeListener> mListeners = new ArrayList<>();
    /**
     * Non-null only after applyTheme with save false; a later saved apply clears it, so reads fall
     * back to the store.
     */
    private ThemeModel mUnsaved;

    public static synchronized ThemeModeManager getInstance() {
        if (sInstance == null) sInstance = new ThemeModeManager();
        return sInstance;
    }

    /** The stored theme (the current one when it was applied without saving). */
    public ThemeModel getCurrentTheme() {
        if (mUnsaved != null) return mUnsaved;
        // With nothing stored, the default is TYPE_DAY; a new ThemeModel is built on each call.
        return new ThemeModel(AppSettings.BrowserSettings.prefs().getInt(KEY_THEME_TYPE, ThemeModel.TYPE_DAY));
    }

    public ThemeModel getCurThemeModel() { return getCurrentTheme(); }
    public ThemeModel getThemeModel() { return getCurrentTheme(); }

    public boolean isNightMode() { return getCurrentTheme().isNightMode(); }
    public boolean isDarkMode() { return isNightMode(); }

    /** Switches between day and night. */
    public void setNightMode(boolean night) {
        applyTheme(new ThemeModel(night ? ThemeModel.TYPE_NIGHT : ThemeModel.TYPE_DAY), true, null);
    }

    /** Makes the theme current, stores it if asked, tells every listener, then runs onApplied. */
    public void applyTheme(ThemeModel theme, boolean save, Runnable onApplied) {
        // Clearing the override on a save keeps getCurrentTheme from returning an earlier unsaved
        // theme.
        mUnsaved = save ? null : theme;
        if (save) AppSettings.BrowserSettings.edit().putInt(KEY_THEME_TYPE, theme.getType()).apply();
        // A copy is iterated, so listeners may add or remove themselves during the callback.
        for (ThemeChangeListener l : new ArrayList<>(mListeners)) l.onThemeChanged(theme);
        // Runs after all listeners, on the caller's thread.
        if (onApplied != null) onApplied.run();
    }

    /** Adds a listener; with notifyNow it is told the current theme at once. */
    public void addListener(ThemeChangeListener listener, boolean notifyNow) {
        if (listener == null) return;
        // Duplicates are ignored, so a listener hears each change once; notifyNow still fires for
        // a repeated add.
        if (!mListeners.contains(listener)) mListeners.add(listener);
        if (notifyNow) {
            // Off the main thread the call is posted to the main looper, so the listener gets the
            // theme that is current when the post runs, not when it was added.
            if (Looper.myLooper() == Looper.getMainLooper()) listener.onThemeChanged(getCurrentTheme());
            else new Handler(Looper.getMainLooper()).post(() -> listener.onThemeChanged(getCurrentTheme()));
        }
    }

    public void addThemeListener(ThemeChangeListener listener, boolean notifyNow) { addListener(listener, notifyNow); }
    public void register(ThemeChangeListener listener, boolean notifyNow) { addListener(listener, notifyNow); }

    /**
     * Static, so calling it creates the instance if none exists yet.
     */
    public static void removeListener(ThemeChangeListener listener) { getInstance().mListeners.remove(listener); }
    public static void removeThemeListener(ThemeChangeListener listener) { removeListener(listener); }
    public static void unregister(ThemeChangeListener listener) { removeListener(listener); }
}
