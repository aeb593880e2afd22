/*
 * Holds one theme type that never changes once built. Every type getter returns that same stored
 * number, and every night check compares it with TYPE_NIGHT, so any value other than 4 reads as
 * day.
 */
package com.qihoo.browser.theme.models;

/** One theme of the app: its type is TYPE_DAY or TYPE_NIGHT (4). */
public class ThemeModel {
    public static final int TYPE_DAY = 1;
    public static final int TYPE_NIGHT = 4;

    private final int mType;

    public ThemeModel(int type) {
        mType = type;
    }

    /**
     * Callers with no stored choice start from the day theme.
     */
    public static ThemeModel getDefault() {
        return new ThemeModel(TYPE_DAY);
    }

    public int getType() { return mType; }

    /** The callers' other names for the type. */
    public int getThemeType() { return mType; }
    public int getThemeMode() { return mType; }
    public int getThemeId() { return mType; }
    public int getStyle() { return mType; }

    public boolean isNightMode() { return mType == TYPE_NIGHT; }

    /** The callers' other names for the night check. */
    public boolean isNight() { return isNightMode(); }
    public boolean isNightTheme() { return isNightMode(); }
    public boolean isDarkTheme() { return isNightMode(); }
}
