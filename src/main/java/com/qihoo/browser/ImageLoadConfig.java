/*
 * Holds the start-page and image-loading kinds used as stored settings values, plus a listener
 * type for image-setting changes. HomepageMode converts to and from its stored int.
 */
package com.qihoo.browser;

/** Kinds the settings store keeps for the start page and for loading images. */
public class ImageLoadConfig {

    /** The start page's kind; value is what the settings store and the wallpaper screen carry. */
    public enum HomepageMode {
        Default(0), GridSiteVertical(1), GridSiteSearch(2), WebHome(3), StaggerMode(4);

        private final int value;

        HomepageMode(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * Scans every constant for a matching value. An unknown number, such as 7 or -1, falls
         * back to Default instead of failing.
         */
        public static HomepageMode fromValue(int value) {
            for (HomepageMode mode : values()) if (mode.value == value) return mode;
            return Default;
        }
    }

    /** When pages load their images: always, never, or not on mobile data. */
    public enum ImageLoadMode { Enable, Disable, MobDisable }

    /** Told to reload images after the image setting changes. */
    public interface Callback {
        void onImageLoadChanged(ImageLoadMode mode);
    }
}
