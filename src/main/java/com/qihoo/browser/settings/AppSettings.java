/*
 * Reads and writes named values in one private SharedPreferences file, "browser_settings", through
 * small typed helpers that fall back to a default when a key was never written. Every write uses
 * apply, so the value is visible to the next read at once and reaches disk later. Some getters and
 * setters are aliases of each other or share a key, so renaming one key changes every method built
 * on it. The outer class adds a few settings reached statically or through INSTANCE, all stored in
 * the same file.
 */
package com.qihoo.browser.settings;

import android.content.Context;
import android.content.SharedPreferences;

import android.os.Environment;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.ImageLoadConfig;
import com.qihoo.browser.theme.ThemeModeManager;
import com.truefruit.browser.R;

import java.io.File;

/** The app's settings, kept across restarts. */
public class AppSettings {
    /** Java callers that reach the settings through an instance. */
    public static final AppSettings INSTANCE = new AppSettings();

    /**
     * Reads the same file as BrowserSettings, so these keys sit beside the browser's own.
     */
    private static boolean getBoolean(String key, boolean def) { return BrowserSettings.prefs().getBoolean(key, def); }
    /**
     * Each call opens its own editor and applies it alone.
     */
    private static void put(String key, boolean value) { BrowserSettings.edit().putBoolean(key, value).apply(); }

    /**
     * On until written; there is no setter here.
     */
    public static boolean isLoginHintEnabled() { return getBoolean("login_hint_enabled", true); }
    public static boolean isAddFavGuideShown() { return getBoolean("add_fav_guide_shown", false); }
    public static void setAddFavGuideShown(boolean shown) { put("add_fav_guide_shown", shown); }
    /**
     * Instance methods, so reached through INSTANCE.
     */
    public boolean isNewsDetailEnabled() { return getBoolean("news_detail_enabled", true); }
    public boolean isSoDetailEnabled() { return getBoolean("so_detail_enabled", true); }
    /**
     * Stored under last_sync_time in BrowserSettings.
     */
    public void setCloudSyncTime(String time) { BrowserSettings.setLastSyncTime(time); }

    /** The browser's own settings, read and written by the settings screens and the tab. */
    public static class BrowserSettings {
        /**
         * Fetched by name on every call, so callers hold no file of their own; private mode keeps
         * it to this app.
         */
        public static SharedPreferences prefs() {
            return AppContext.getContext().getSharedPreferences("browser_settings", Context.MODE_PRIVATE);
        }

        /**
         * A new editor each call: several values that must land together go through one editor, as
         * setWebColors does.
         */
        public static SharedPreferences.Editor edit() { return prefs().edit(); }

        /**
         * Typed helpers over prefs and edit; each put applies by itself at once.
         */
        private static boolean getBoolean(String key, boolean def) { return prefs().getBoolean(key, def); }
        private static void putBoolean(String key, boolean v) { edit().putBoolean(key, v).apply(); }
        private static int getInt(String key, int def) { return prefs().getInt(key, def); }
        private static void putInt(String key, int v) { edit().putInt(key, v).apply(); }
        private static String getString(String key, String def) { return prefs().getString(key, def); }
        private static void putString(String key, String v) { edit().putString(key, v).apply(); }

        /**
         * No setter here, so empty until something else writes the key.
         */
        public static String getOaid() { return prefs().getString("oaid", ""); }

        public static boolean isSystemFontDisabled() { return prefs().getBoolean("system_font_disabled", false); }

        /**
         * On by default.
         */
        public static boolean isChannelFeatureEnabled() { return prefs().getBoolean("channel_feature_enabled", true); }

        public static void setChannelFeatureEnabled(boolean enabled) {
            edit().putBoolean("channel_feature_enabled", enabled).apply();
        }

        /** A plain value saved under its own key (the add-to-home dialog keeps title -> url, url -> time). */
        public static void put(String key, String value) { putString(key, value); }
        /**
         * Long values share the same file; each is written with its own apply.
         */
        public static void put(String key, long value) { edit().putLong(key, value).apply(); }

        // Theme
        public static boolean isNightMode() { return ThemeModeManager.getInstance().isNightMode(); }
        /**
         * Written here; isNightMode above does not read it but asks ThemeModeManager.
         */
        public static void setAutoNightMode(boolean v) { putBoolean("auto_night_mode", v); }

        // Folders
        private static String appDir() {
            // A fixed folder at the root of external storage; the folder defaults below build on
            // it.
            return new File(Environment.getExternalStorageDirectory(), "TrueFruitBrowser").getAbsolutePath();
        }
        /**
         * The saved folder, or appDir/download until one is saved.
         */
        public static String getDownloadPath() { return getString("download_path", new File(appDir(), "download").getAbsolutePath()); }
        public static void setDownloadPath(String path) { putString("download_path", path); }
        /**
         * Same value as getDownloadPath under another name; downloadDir below is a third.
         */
        public static String getDownloadDir() { return getDownloadPath(); }
        public static String downloadDir() { return getDownloadPath(); }
        /**
         * Always the built-in folder, ignoring any saved path.
         */
        public static String defaultDownloadDir() { return new File(appDir(), "download").getAbsolutePath(); }
        /**
         * Turning the custom path off removes download_path, so getDownloadPath falls back to the
         * default folder; the flag and the removal are two separate applies.
         */
        public static void setCustomStoragePath(boolean custom) { putBoolean("custom_storage_path", custom); if (!custom) edit().remove("download_path").apply(); }
        /**
         * setSavePath writes this same key.
         */
        public static String getExportPath() { return getString("export_path", new File(appDir(), "export").getAbsolutePath()); }
        public static void setSavePath(String path) { putString("export_path", path); }
        /**
         * Not configurable; always under appDir.
         */
        public static String getScreenshotDir() { return new File(appDir(), "screenshot").getAbsolutePath(); }
        /**
         * In the app's internal cache folder, not on external storage.
         */
        public static String getAvatarCachePath() { return new File(AppContext.getContext().getCacheDir(), "avatar").getAbsolutePath(); }

        // Search
        public static int getSearchEngine() { return getInt("search_engine", 1007); }
        /**
         * The code is stored as is; with nothing stored, reads give 1007.
         */
        public static void setSearchEngine(int code) { putInt("search_engine", code); }
        public static void setSearchChanged(boolean v) { putBoolean("search_changed", v); }
        /**
         * Empty until an address is saved.
         */
        public static String getCustomSearchEngine() { return getString("custom_search_engine", ""); }
        public static void setCustomSearchEngine(String url) { putString("custom_search_engine", url); }
        /**
         * On by default.
         */
        public static boolean isShowSearchHistory() { return getBoolean("pref_show_search_history", true); }
        public static boolean isShowGuessYourFavorite() { return getBoolean("show_guess_your_favorite", true); }

        // User agent: "phone", the PC value (R.string.a6h) or a saved user agent (user-UA mode, name, value)
        public static String getUserAgent() { return getString("user_agent", "phone"); }
        /**
         * Stores "phone", the PC value or a saved user agent exactly as given.
         */
        public static void setUserAgent(String ua) { putString("user_agent", ua); }
        /**
         * Returns the saved name, not the value; getCustomUserAgent is the same call.
         */
        public static String getCustomUa() { return getString("ua_name", ""); }
        public static String getCustomUserAgent() { return getCustomUa(); }
        public static void setUaName(String name) { putString("ua_name", name); }
        public static void setUaValue(String value) { putString("ua_value", value); }
        /**
         * Falls back to the saved name when no value was saved: name "A" alone gives "A".
         */
        public static String getUaValue() { return getString("ua_value", getCustomUa()); }
        /**
         * A separate key from user_agent; neither setter changes the other.
         */
        public static void setPcMode(boolean pc) { putBoolean("pc_mode", pc); }

        // Web page
        public static void setWebColors(int bgColor, int textColor, int borderColor, int borderWidth) {
            // All four values go through one editor and one apply, so they are written together.
            edit().putInt("web_bg_color", bgColor).putInt("web_text_color", textColor)
                    .putInt("web_border_color", borderColor).putInt("web_border_width", borderWidth).apply();
        }
        /**
         * Reads web_bg_color as written by setWebColors, or -1 when never written.
         */
        public static int getColorSchemeIndex() { return getInt("web_bg_color", -1); }
        public static int getWebTextColor() { return getInt("web_text_color", 0xff000000); }
        public static int getWebBorderColor() { return getInt("web_border_color", 0xff333333); }
        /**
         * A percentage, 100 by default; setTextZoom writes the same key.
         */
        public static int getWebTextSize() { return getInt("web_text_size", 100); }
        public static void setTextZoom(int zoom) { putInt("web_text_size", zoom); }
        public static void setFontSizeCustomized(boolean v) { putBoolean("font_size_customized", v); }
        public static void setFontSizeConfig(int a, int b, int c, int d) {
            // The four numbers are kept as one comma-joined string: 90, 100, 110, 120 becomes
            // "90,100,110,120".
            edit().putString("font_size_config", a + "," + b + "," + c + "," + d).apply();
        }
        /**
         * Key chameleon_plugin_install, on by default.
         */
        public static boolean isAutoChangeTopbarColor() { return getBoolean("chameleon_plugin_install", true); }
        public static boolean isAutoFitScreen() { return getBoolean("auto_fit_screen", true); }
        public static void setAutoFitScreen(boolean v) { putBoolean("auto_fit_screen", v); }
        public static boolean isCdnAcceleratorEnabled() { return getBoolean("cdn_accelerator", false); }
        public static void setCdnAcceleratorEnabled(boolean v) { putBoolean("cdn_accelerator", v); }
        public static boolean isPageTextWrap() { return getBoolean("page_text_wrap", false); }
        public static boolean isWebFlipAnimEnabled() { return getBoolean("web_flip_anim", true); }
        public static void setWebFlipAnimEnabled(boolean v) { putBoolean("web_flip_anim", v); }
        public static boolean isWebFontFollowSystem() { return getBoolean("web_font_follow_system", false); }
        public static void setWebFontFollowSystem(boolean v) { putBoolean("web_font_follow_system", v); }
        public static boolean isShowWebTranslateRemind() { return getBoolean("pref_show_web_translate_remind", true); }
        public static boolean isReadModePreloadNext() { return getBoolean("readmode_preload_next", true); }
        /**
         * Stored as a plain number, 2 until set.
         */
        public static int getRestoreTabStrategy() { return getInt("restore_tab_strategy", 2); }
        public static void setRestoreTabStrategy(int v) { putInt("restore_tab_strategy", v); }
        /**
         * Kept as a float.
         */
        public static void setWebRenderMode(float v) { edit().putFloat("web_render_mode", v).apply(); }
        public static void setPageLoadEnabled(boolean v) { putBoolean("page_load_enabled", v); }
        public static void setBrowseMode(int v) { putInt("browse_mode", v); }
        public static boolean isExtraItemEnabled() { return getBoolean("extra_item_enabled", false); }

        // Images
        public static ImageLoadConfig.ImageLoadMode getImageLoadMode() {
            // Stored by enum name, Enable when nothing is stored; valueOf throws for a stored name
            // that is not a constant.
            return ImageLoadConfig.ImageLoadMode.valueOf(getString("image_load_mode", ImageLoadConfig.ImageLoadMode.Enable.name()));
        }
        public static void setImageLoadMode(ImageLoadConfig.ImageLoadMode mode) { putString("image_load_mode", mode.name()); }
        public static void setImageLoadEnabled(boolean v) {
            // true maps to Enable, false to Disable.
            setImageLoadMode(v ? ImageLoadConfig.ImageLoadMode.Enable : ImageLoadConfig.ImageLoadMode.Disable);
        }
        /**
         * Any mode other than Disable counts as loading images.
         */
        public static boolean isLoadImagesEnabled() { return getImageLoadMode() != ImageLoadConfig.ImageLoadMode.Disable; }

        // Privacy
        public static void setCookieEnabled(boolean v) { putBoolean("cookie_enabled", v); }
        public static boolean isIncognitoMode() { return getBoolean("incognito_mode", false); }
        public static void setIncognitoMode(boolean v) { putBoolean("incognito_mode", v); }
        public static boolean isPrivacyProtectEnabled() { return getBoolean("privacy_protect", false); }
        public static void setPrivacyProtectEnabled(boolean v) { putBoolean("privacy_protect", v); }
        /**
         * A fixed false, not read from storage.
         */
        public static boolean getDefaultAdvancedPrivacy() { return false; }
        public static void setAdvancedPrivacy(boolean v) { putBoolean("advanced_privacy", v); }
        /**
         * The ad and news switches both default to on.
         */
        public static boolean isAdEnabled() { return getBoolean("pref_program_ad_enabled", true); }
        public static void setAdEnabled(boolean v) { putBoolean("pref_program_ad_enabled", v); }
        public static boolean isNewsEnabled() { return getBoolean("pref_program_news_enabled", true); }
        public static void setNewsEnabled(boolean v) { putBoolean("pref_program_news_enabled", v); }
        public static boolean isAutofillManagerEnabled() { return getBoolean("autofill_manager", false); }
        public static void setAutofillManagerEnabled(boolean v) { putBoolean("autofill_manager", v); }
        public static void setFlowSecurityEnabled(boolean v) { putBoolean("flow_security", v); }

        // Ad filter
        public static boolean isCloudAdBlockEnabled() { return getBoolean("pre_ad_block_cloud", true); }
        /**
         * Writes the same key isCloudAdBlockEnabled reads.
         */
        public static void setAdFilterInstalled(boolean v) { putBoolean("pre_ad_block_cloud", v); }
        public static boolean isUserAdBlockEnabled() { return getBoolean("user_ad_block_applied", false); }
        public static void setUserAdBlockEnabled(boolean v) { putBoolean("user_ad_block_applied", v); }
        /**
         * On until written; no setter here.
         */
        public static boolean isAdFilterDefault() { return getBoolean("ad_filter_default", true); }
        public static void setAdMarkEnabled(boolean v) { putBoolean("ad_mark_enabled", v); }
        public static void setAdMarkMode(int v) { putInt("ad_mark_mode", v); }
        public static void setAdBlockEnabled(boolean v) { putBoolean("ad_block_enabled", v); }
        /**
         * A long count, 0 until written; nothing here writes it.
         */
        public static long getAdStatisticsCount() { return prefs().getLong("ad_statistics_count", 0); }
        public static boolean isAdfilterDebugEnabled() { return getBoolean("adfilter_debug_switch", false); }
        public static void setAdfilterDebugEnabled(boolean v) { putBoolean("adfilter_debug_switch", v); }

        // Downloads
        public static boolean isDownloaderSniffEnabled() { return getBoolean("pref_downloader_sniff", true); }
        /**
         * Same key as isDownloaderSniffEnabled above.
         */
        public static void setSnifferEnabled(boolean v) { putBoolean("pref_downloader_sniff", v); }
        public static boolean isM3u8TransToMp4Enabled() { return getBoolean("m3u8_trans_to_mp4", false); }
        /**
         * 5 tasks until changed.
         */
        public static int getDownloadTaskLimit() { return getInt("download_task_limit", 5); }
        public static void setDownloadTaskLimit(int v) { putInt("download_task_limit", v); }
        public static void setHasNewDownload(boolean v) { putBoolean("has_new_download", v); }
        public static void setPageSaved(boolean v) { putBoolean("page_saved", v); }
        public static void setMobileAutoDownload(boolean v) { putBoolean("mobile_auto_download", v); }
        public static void setAutoDownloadMultimedia(boolean v) { putBoolean("auto_download_multimedia", v); }
        /**
         * Reads torrent_always_open, the key setTorrentAlwaysOpen writes.
         */
        public static boolean isAutoOpenEnabled() { return getBoolean("torrent_always_open", false); }
        public static void setTorrentAlwaysOpen(boolean v) { putBoolean("torrent_always_open", v); }
        public static void setTorrentRememberChecked(boolean v) { putBoolean("torrent_remember_checked", v); }
        /**
         * Unlike most flags here, on until written.
         */
        public static boolean isTorrentRememberChecked() { return getBoolean("torrent_remember_checked", true); }
        public static void setAskAgain(boolean v) { putBoolean("ask_again", v); }

        // Update and tips
        public static boolean isNewVersionAvailable() { return getBoolean("new_version_available", false); }
        public static void setNewVersionAvailable(boolean v) { putBoolean("new_version_available", v); }
        /**
         * null until a name is saved, not empty.
         */
        public static String getNewVersionName() { return getString("new_version_name", null); }
        public static void setNewVersionName(String v) { putString("new_version_name", v); }
        public static void setAboutNewTipVisible(boolean v) { putBoolean("about_new_tip", v); }
        public static void setMenuNewTipVisible(boolean v) { putBoolean("menu_new_tip", v); }
        public static void setUpdateDialogShown(boolean v) { putBoolean("update_dialog_shown", v); }
        public static boolean isWifiUpdateEnabled() { return getBoolean("wifi_update_switch", true); }
        public static boolean isDottingStatisticsEnabled() { return getBoolean("use_dotting_statistics", true); }
        public static void setDottingStatisticsEnabled(boolean v) { putBoolean("use_dotting_statistics", v); }
        /**
         * Reads menu_new_tip, the key setMenuNewTipVisible writes.
         */
        public static boolean shouldShowRedDot() { return getBoolean("menu_new_tip", false); }
        public static boolean isFoldScreenFloatViewEnabled() { return getBoolean("fold_screen_float_view", false); }

        // Start page
        public static ImageLoadConfig.HomepageMode getHomepageMode() {
            // Stored as the mode's int value; 0 until set.
            return ImageLoadConfig.HomepageMode.fromValue(getInt("homepage_mode", 0));
        }
        /** Stores the mode; true when it differs from the stored one. */
        public static boolean setHomepageMode(ImageLoadConfig.HomepageMode mode, boolean notify) {
            // Read before the write, which happens even when nothing changed.
            boolean changed = getHomepageMode() != mode;
            putInt("homepage_mode", mode.getValue());
            return changed;
        }
        public static String getWebHomeUrl() { return getString("web_home_url", ""); }
        public static void setWebHomeUrl(String url) { putString("web_home_url", url); }
        public static boolean isRecommendWebsiteEnabled() { return getBoolean("recommend_website_setting", true); }
        public static boolean isQuickSearchShown() { return getBoolean("home_search_his_layout_isshow", true); }
        public static boolean isNewsSaveTraffic() { return getBoolean("newssdk_savetraffic", false); }
        public static void setNewsSaveTraffic(boolean v) { putBoolean("newssdk_savetraffic", v); }
        public static boolean isUpToSearchEnabled() { return getBoolean("up_to_search", true); }
        public static boolean isDownToFavoriteEnabled() { return getBoolean("down_to_favorite", true); }
        public static void setWaterfallEnabled(boolean v) { putBoolean("waterfall_enabled", v); }
        /**
         * Only GridSiteSearch counts as the simple mode.
         */
        public static boolean isSimpleMode() { return getHomepageMode() == ImageLoadConfig.HomepageMode.GridSiteSearch; }
        public static boolean isShareVisible() { return getBoolean("share_visible", true); }
        /**
         * Same as isShareVisible.
         */
        public static boolean isSharingEnabled() { return isShareVisible(); }
        /**
         * Picks the night or day drawable from the theme at each call; the icons are not stored.
         */
        public static int getBackItemIconRes() { return ThemeModeManager.getInstance().isNightMode() ? R.drawable.aem : R.drawable.aen; }
        public static int getMoreItemIconRes() { return ThemeModeManager.getInstance().isNightMode() ? R.drawable.aew : R.drawable.aex; }

        // Screen: 1 = locked, 2 = follows the system
        public static int getScreenOrientationMode() { return getInt("screen_orientation", 1); }
        /**
         * getScreenOrientation and setScreenOrientation below reach this same key.
         */
        public static void setScreenOrientationMode(int mode) { putInt("screen_orientation", mode); }
        public static int getScreenOrientation() { return getScreenOrientationMode(); }
        public static void setScreenOrientation(int mode) { setScreenOrientationMode(mode); }
        /**
         * true stores 1, false stores 2.
         */
        public static void setRotationEnabled(boolean locked) { setScreenOrientationMode(locked ? 1 : 2); }
        public static void setScreenSwitchMode(int mode) { putInt("screen_switch_mode", mode); }
        /**
         * Removing the key makes any later read fall back to its default.
         */
        public static void resetKillBackground() { edit().remove("kill_background").apply(); }
        public static void setShortcutNotificationEnabled(boolean v) { putBoolean("shortcut_notification", v); }
        public static void setCloseProtection(boolean v) { putBoolean("close_protection", v); }
        public static void setMultiWindowMode(int v) { putInt("multi_window_mode", v); }
        public static void setMultiWindowSort(int v) { putInt("multi_window_sort", v); }
        public static void setMultiWindowCount(int v) { putInt("multi_window_count", v); }

        // Page turning
        public static boolean isTouchPageTurningEnabled() { return getBoolean("touch_page_turning", false); }
        public static boolean isFastPageEnabled() { return getBoolean("fast_page", false); }
        /**
         * Key voice_switch.
         */
        public static boolean isVolumeKeyPageTurningEnabled() { return getBoolean("voice_switch", false); }
        /**
         * On by default.
         */
        public static boolean isSlidingScreenForwardAndBackEnabled() { return getBoolean("sliding_screen_forward_and_back", true); }
        public static boolean isUpToHomeInWebEnabled() { return getBoolean("up_to_home_in_web", false); }

        // Extended features
        public static boolean isDefaultBrowserHintEnabled() { return getBoolean("SET_DEFAULT_BROWSER_HINT_ENABLE", true); }
        /**
         * Three methods share key_news_screen_lock_switch: this one, isNewsScreenLockEnabled and
         * setNewsScreenLockEnabled.
         */
        public static boolean isNewsScreenLockSwitchOn() { return getBoolean("key_news_screen_lock_switch", false); }
        public static boolean isNewsScreenLockEnabled() { return isNewsScreenLockSwitchOn(); }
        public static void setNewsScreenLockEnabled(boolean v) { putBoolean("key_news_screen_lock_switch", v); }
        public static boolean isNewsScreenLockConfigured() { return getBoolean("news_screen_lock_configured", false); }
        public static boolean isNewsScreenLockAllowed() { return getBoolean("news_screen_lock_allowed", false); }
        public static boolean isHotNotificationShown() { return getBoolean("show_hot_notification", false); }
        public static void setHotNotificationShown(boolean v) { putBoolean("show_hot_notification", v); }
        public static boolean isWebBottomAdEnabled() { return getBoolean("key_web_bottom_ad_switch", false); }
        public static void setWebBottomAdEnabled(boolean v) { putBoolean("key_web_bottom_ad_switch", v); }
        public static boolean isPowerProtectEnabled() { return getBoolean("power_protect_enabled", true); }
        /**
         * Keys match exactly, so this one stays in upper case as written.
         */
        public static boolean isWeatherScreenLockEnabled() { return getBoolean("KEY_WEATHER_SCREEN_LOCK_USER_ENABLE", false); }
        public static boolean isChargingScreenEnabled() { return getBoolean("charging_screen_user_enable", false); }
        public static void setChargingScreenEnabled(boolean v) { putBoolean("charging_screen_user_enable", v); }
        /**
         * Both charging reminders default to on.
         */
        public static boolean isFullChargeRemindEnabled() { return getBoolean("charging_screen_full_charge_remind", true); }
        public static void setFullChargeRemindEnabled(boolean v) { putBoolean("charging_screen_full_charge_remind", v); }
        public static boolean isOverheatRemindEnabled() { return getBoolean("charging_screen_overheat_remind", true); }
        public static void setOverheatRemindEnabled(boolean v) { putBoolean("charging_screen_overheat_remind", v); }
        /**
         * Off until written; no setter here.
         */
        public static boolean isPullAliveDisabled() { return getBoolean("key_pull_alive_disabled", false); }

        // Messages
        public static boolean isPushMsgCloseSound() { return getBoolean("PUSH_MSG_CLOSE_SOUND", false); }
        public static void setPushMsgCloseSound(boolean v) { putBoolean("PUSH_MSG_CLOSE_SOUND", v); }
        public static boolean isPushMsgNoDisturb() { return getBoolean("PUSH_MSG_NO_DISTURB", false); }
        public static void setPushMsgNoDisturb(boolean v) { putBoolean("PUSH_MSG_NO_DISTURB", v); }
        /**
         * On until written; setPushEnabled below writes the same key.
         */
        public static boolean isOpenPush() { return getBoolean("is_open_push", true); }
        public static void setOpenPush(boolean v) { putBoolean("is_open_push", v); }
        public static void setPushEnabled(boolean v) { setOpenPush(v); }
        /**
         * With nothing saved, the default comes from a string resource at each read and is not
         * stored.
         */
        public static String getNoDisturbStartTime() { return getString("no_disturb_start", AppContext.getContext().getString(R.string.a1v)); }
        public static void setNoDisturbStartTime(String v) { putString("no_disturb_start", v); }
        public static String getNoDisturbEndTime() { return getString("no_disturb_end", AppContext.getContext().getString(R.string.a1s)); }
        public static void setNoDisturbEndTime(String v) { putString("no_disturb_end", v); }

        // Video
        public static int getVideoPlayerType() { return getInt("video_player_type", 0); }
        public static void setVideoPlayerType(int v) { putInt("video_player_type", v); }
        public static boolean isVideoStickTop() { return getBoolean("KEY_PLAYER_STICK_TOP", false); }
        public static int getVideoPlayMode() { return getInt("video_play_mode", 0); }
        public static void setVideoPlayMode(int v) { putInt("video_play_mode", v); }
        public static int getVideoFullscreenMode() { return getInt("video_fullscreen_mode", 0); }
        public static void setVideoFullscreenMode(int v) { putInt("video_fullscreen_mode", v); }
        /**
         * 3 until set, stored as a float.
         */
        public static float getVideoLongPressSpeed() { return prefs().getFloat("video_long_press_speed", 3f); }
        public static void setVideoLongPressSpeed(float v) { edit().putFloat("video_long_press_speed", v).apply(); }

        // Favourites
        public static boolean isFavTopEnabled() { return getBoolean("fav_top", false); }
        public static void setFavTop(boolean v) { putBoolean("fav_top", v); }
        /**
         * Also reached through AppSettings.setCloudSyncTime.
         */
        public static void setLastSyncTime(String v) { putString("last_sync_time", v); }
    }
}
