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

    private static boolean b(String key, boolean def) { return BrowserSettings.prefs().getBoolean(key, def); }
    private static void put(String key, boolean value) { BrowserSettings.edit().putBoolean(key, value).apply(); }

    public static boolean isLoginHintEnabled() { return b("login_hint_enabled", true); }
    public static boolean isAddFavGuideShown() { return b("add_fav_guide_shown", false); }
    public static void setAddFavGuideShown(boolean shown) { put("add_fav_guide_shown", shown); }
    public boolean isNewsDetailEnabled() { return b("news_detail_enabled", true); }
    public boolean isSoDetailEnabled() { return b("so_detail_enabled", true); }
    public void setCloudSyncTime(String time) { BrowserSettings.setLastSyncTime(time); }

    /** The browser's own settings, read and written by the settings screens and the tab. */
    public static class BrowserSettings {
        public static SharedPreferences prefs() {
            return AppContext.getContext().getSharedPreferences("browser_settings", Context.MODE_PRIVATE);
        }

        public static SharedPreferences.Editor edit() { return prefs().edit(); }

        private static boolean b(String key, boolean def) { return prefs().getBoolean(key, def); }
        private static void sb(String key, boolean v) { edit().putBoolean(key, v).apply(); }
        private static int i(String key, int def) { return prefs().getInt(key, def); }
        private static void si(String key, int v) { edit().putInt(key, v).apply(); }
        private static String s(String key, String def) { return prefs().getString(key, def); }
        private static void ss(String key, String v) { edit().putString(key, v).apply(); }

        public static String getOaid() { return prefs().getString("oaid", ""); }

        public static boolean isSystemFontDisabled() { return prefs().getBoolean("system_font_disabled", false); }

        public static boolean isChannelFeatureEnabled() { return prefs().getBoolean("channel_feature_enabled", true); }

        public static void setChannelFeatureEnabled(boolean enabled) {
            edit().putBoolean("channel_feature_enabled", enabled).apply();
        }

        /** A plain value saved under its own key (the add-to-home dialog keeps title -> url, url -> time). */
        public static void put(String key, String value) { ss(key, value); }
        public static void put(String key, long value) { edit().putLong(key, value).apply(); }

        // Theme
        public static boolean isNightMode() { return ThemeModeManager.getInstance().isNightMode(); }
        public static void setAutoNightMode(boolean v) { sb("auto_night_mode", v); }

        // Folders
        private static String appDir() {
            return new File(Environment.getExternalStorageDirectory(), "TrueFruitBrowser").getAbsolutePath();
        }
        public static String getDownloadPath() { return s("download_path", new File(appDir(), "download").getAbsolutePath()); }
        public static void setDownloadPath(String path) { ss("download_path", path); }
        public static String getDownloadDir() { return getDownloadPath(); }
        public static String downloadDir() { return getDownloadPath(); }
        public static String defaultDownloadDir() { return new File(appDir(), "download").getAbsolutePath(); }
        public static void setCustomStoragePath(boolean custom) { sb("custom_storage_path", custom); if (!custom) edit().remove("download_path").apply(); }
        public static String getExportPath() { return s("export_path", new File(appDir(), "export").getAbsolutePath()); }
        public static void setSavePath(String path) { ss("export_path", path); }
        public static String getScreenshotDir() { return new File(appDir(), "screenshot").getAbsolutePath(); }
        public static String getAvatarCachePath() { return new File(AppContext.getContext().getCacheDir(), "avatar").getAbsolutePath(); }

        // Search
        public static int getSearchEngine() { return i("search_engine", 1007); }
        public static void setSearchEngine(int code) { si("search_engine", code); }
        public static void setSearchChanged(boolean v) { sb("search_changed", v); }
        public static String getCustomSearchEngine() { return s("custom_search_engine", ""); }
        public static void setCustomSearchEngine(String url) { ss("custom_search_engine", url); }
        public static boolean isShowSearchHistory() { return b("pref_show_search_history", true); }
        public static boolean isShowGuessYourFavorite() { return b("show_guess_your_favorite", true); }

        // User agent: "phone", the PC value (R.string.a6h) or a saved user agent (user-UA mode, name, value)
        public static String getUserAgent() { return s("user_agent", "phone"); }
        public static void setUserAgent(String ua) { ss("user_agent", ua); }
        public static String getCustomUa() { return s("ua_name", ""); }
        public static String getCustomUserAgent() { return getCustomUa(); }
        public static void setUaName(String name) { ss("ua_name", name); }
        public static void setUaValue(String value) { ss("ua_value", value); }
        public static String getUaValue() { return s("ua_value", getCustomUa()); }
        public static void setPcMode(boolean pc) { sb("pc_mode", pc); }

        // Web page
        public static void setWebColors(int bgColor, int textColor, int borderColor, int borderWidth) {
            edit().putInt("web_bg_color", bgColor).putInt("web_text_color", textColor)
                    .putInt("web_border_color", borderColor).putInt("web_border_width", borderWidth).apply();
        }
        public static int getColorSchemeIndex() { return i("web_bg_color", -1); }
        public static int getWebTextColor() { return i("web_text_color", 0xff000000); }
        public static int getWebBorderColor() { return i("web_border_color", 0xff333333); }
        public static int getWebTextSize() { return i("web_text_size", 100); }
        public static void setTextZoom(int zoom) { si("web_text_size", zoom); }
        public static void setFontSizeCustomized(boolean v) { sb("font_size_customized", v); }
        public static void setFontSizeConfig(int a, int b, int c, int d) {
            edit().putString("font_size_config", a + "," + b + "," + c + "," + d).apply();
        }
        public static boolean isAutoChangeTopbarColor() { return b("chameleon_plugin_install", true); }
        public static boolean isAutoFitScreen() { return b("auto_fit_screen", true); }
        public static void setAutoFitScreen(boolean v) { sb("auto_fit_screen", v); }
        public static boolean isCdnAcceleratorEnabled() { return b("cdn_accelerator", false); }
        public static void setCdnAcceleratorEnabled(boolean v) { sb("cdn_accelerator", v); }
        public static boolean isPageTextWrap() { return b("page_text_wrap", false); }
        public static boolean isWebFlipAnimEnabled() { return b("web_flip_anim", true); }
        public static void setWebFlipAnimEnabled(boolean v) { sb("web_flip_anim", v); }
        public static boolean isWebFontFollowSystem() { return b("web_font_follow_system", false); }
        public static void setWebFontFollowSystem(boolean v) { sb("web_font_follow_system", v); }
        public static boolean isShowWebTranslateRemind() { return b("pref_show_web_translate_remind", true); }
        public static boolean isReadModePreloadNext() { return b("readmode_preload_next", true); }
        public static int getRestoreTabStrategy() { return i("restore_tab_strategy", 2); }
        public static void setRestoreTabStrategy(int v) { si("restore_tab_strategy", v); }
        public static void setWebRenderMode(float v) { edit().putFloat("web_render_mode", v).apply(); }
        public static void setPageLoadEnabled(boolean v) { sb("page_load_enabled", v); }
        public static void setBrowseMode(int v) { si("browse_mode", v); }
        public static boolean isExtraItemEnabled() { return b("extra_item_enabled", false); }

        // Images
        public static ImageLoadConfig.ImageLoadMode getImageLoadMode() {
            return ImageLoadConfig.ImageLoadMode.valueOf(s("image_load_mode", ImageLoadConfig.ImageLoadMode.Enable.name()));
        }
        public static void setImageLoadMode(ImageLoadConfig.ImageLoadMode mode) { ss("image_load_mode", mode.name()); }
        public static void setImageLoadEnabled(boolean v) {
            setImageLoadMode(v ? ImageLoadConfig.ImageLoadMode.Enable : ImageLoadConfig.ImageLoadMode.Disable);
        }
        public static boolean isLoadImagesEnabled() { return getImageLoadMode() != ImageLoadConfig.ImageLoadMode.Disable; }

        // Privacy
        public static void setCookieEnabled(boolean v) { sb("cookie_enabled", v); }
        public static boolean isIncognitoMode() { return b("incognito_mode", false); }
        public static void setIncognitoMode(boolean v) { sb("incognito_mode", v); }
        public static boolean isPrivacyProtectEnabled() { return b("privacy_protect", false); }
        public static void setPrivacyProtectEnabled(boolean v) { sb("privacy_protect", v); }
        public static boolean getDefaultAdvancedPrivacy() { return false; }
        public static void setAdvancedPrivacy(boolean v) { sb("advanced_privacy", v); }
        public static boolean isAdEnabled() { return b("pref_program_ad_enabled", true); }
        public static void setAdEnabled(boolean v) { sb("pref_program_ad_enabled", v); }
        public static boolean isNewsEnabled() { return b("pref_program_news_enabled", true); }
        public static void setNewsEnabled(boolean v) { sb("pref_program_news_enabled", v); }
        public static boolean isAutofillManagerEnabled() { return b("autofill_manager", false); }
        public static void setAutofillManagerEnabled(boolean v) { sb("autofill_manager", v); }
        public static void setFlowSecurityEnabled(boolean v) { sb("flow_security", v); }

        // Ad filter
        public static boolean isCloudAdBlockEnabled() { return b("pre_ad_block_cloud", true); }
        public static void setAdFilterInstalled(boolean v) { sb("pre_ad_block_cloud", v); }
        public static boolean isUserAdBlockEnabled() { return b("user_ad_block_applied", false); }
        public static void setUserAdBlockEnabled(boolean v) { sb("user_ad_block_applied", v); }
        public static boolean isAdFilterDefault() { return b("ad_filter_default", true); }
        public static void setAdMarkEnabled(boolean v) { sb("ad_mark_enabled", v); }
        public static void setAdMarkMode(int v) { si("ad_mark_mode", v); }
        public static void setAdBlockEnabled(boolean v) { sb("ad_block_enabled", v); }
        public static long getAdStatisticsCount() { return prefs().getLong("ad_statistics_count", 0); }
        public static boolean isAdfilterDebugEnabled() { return b("adfilter_debug_switch", false); }
        public static void setAdfilterDebugEnabled(boolean v) { sb("adfilter_debug_switch", v); }

        // Downloads
        public static boolean isDownloaderSniffEnabled() { return b("pref_downloader_sniff", true); }
        public static void setSnifferEnabled(boolean v) { sb("pref_downloader_sniff", v); }
        public static boolean isM3u8TransToMp4Enabled() { return b("m3u8_trans_to_mp4", false); }
        public static int getDownloadTaskLimit() { return i("download_task_limit", 5); }
        public static void setDownloadTaskLimit(int v) { si("download_task_limit", v); }
        public static void setHasNewDownload(boolean v) { sb("has_new_download", v); }
        public static void setPageSaved(boolean v) { sb("page_saved", v); }
        public static void setMobileAutoDownload(boolean v) { sb("mobile_auto_download", v); }
        public static void setAutoDownloadMultimedia(boolean v) { sb("auto_download_multimedia", v); }
        public static boolean isAutoOpenEnabled() { return b("torrent_always_open", false); }
        public static void setTorrentAlwaysOpen(boolean v) { sb("torrent_always_open", v); }
        public static void setTorrentRememberChecked(boolean v) { sb("torrent_remember_checked", v); }
        public static boolean isTorrentRememberChecked() { return b("torrent_remember_checked", true); }
        public static void setAskAgain(boolean v) { sb("ask_again", v); }

        // Update and tips
        public static boolean isNewVersionAvailable() { return b("new_version_available", false); }
        public static void setNewVersionAvailable(boolean v) { sb("new_version_available", v); }
        public static String getNewVersionName() { return s("new_version_name", null); }
        public static void setNewVersionName(String v) { ss("new_version_name", v); }
        public static void setAboutNewTipVisible(boolean v) { sb("about_new_tip", v); }
        public static void setMenuNewTipVisible(boolean v) { sb("menu_new_tip", v); }
        public static void setUpdateDialogShown(boolean v) { sb("update_dialog_shown", v); }
        public static boolean isWifiUpdateEnabled() { return b("wifi_update_switch", true); }
        public static boolean isDottingStatisticsEnabled() { return b("use_dotting_statistics", true); }
        public static void setDottingStatisticsEnabled(boolean v) { sb("use_dotting_statistics", v); }
        public static boolean shouldShowRedDot() { return b("menu_new_tip", false); }
        public static boolean isFoldScreenFloatViewEnabled() { return b("fold_screen_float_view", false); }

        // Start page
        public static ImageLoadConfig.HomepageMode getHomepageMode() {
            return ImageLoadConfig.HomepageMode.fromValue(i("homepage_mode", 0));
        }
        /** Stores the mode; true when it differs from the stored one. */
        public static boolean setHomepageMode(ImageLoadConfig.HomepageMode mode, boolean notify) {
            boolean changed = getHomepageMode() != mode;
            si("homepage_mode", mode.getValue());
            return changed;
        }
        public static String getWebHomeUrl() { return s("web_home_url", ""); }
        public static void setWebHomeUrl(String url) { ss("web_home_url", url); }
        public static boolean isRecommendWebsiteEnabled() { return b("recommend_website_setting", true); }
        public static boolean isQuickSearchShown() { return b("home_search_his_layout_isshow", true); }
        public static boolean isNewsSaveTraffic() { return b("newssdk_savetraffic", false); }
        public static void setNewsSaveTraffic(boolean v) { sb("newssdk_savetraffic", v); }
        public static boolean isUpToSearchEnabled() { return b("up_to_search", true); }
        public static boolean isDownToFavoriteEnabled() { return b("down_to_favorite", true); }
        public static void setWaterfallEnabled(boolean v) { sb("waterfall_enabled", v); }
        public static boolean isSimpleMode() { return getHomepageMode() == ImageLoadConfig.HomepageMode.GridSiteSearch; }
        public static boolean isShareVisible() { return b("share_visible", true); }
        public static boolean isSharingEnabled() { return isShareVisible(); }
        public static int getBackItemIconRes() { return ThemeModeManager.getInstance().isNightMode() ? R.drawable.aem : R.drawable.aen; }
        public static int getMoreItemIconRes() { return ThemeModeManager.getInstance().isNightMode() ? R.drawable.aew : R.drawable.aex; }

        // Screen: 1 = locked, 2 = follows the system
        public static int getScreenOrientationMode() { return i("screen_orientation", 1); }
        public static void setScreenOrientationMode(int mode) { si("screen_orientation", mode); }
        public static int getScreenOrientation() { return getScreenOrientationMode(); }
        public static void setScreenOrientation(int mode) { setScreenOrientationMode(mode); }
        public static void setRotationEnabled(boolean locked) { setScreenOrientationMode(locked ? 1 : 2); }
        public static void setScreenSwitchMode(int mode) { si("screen_switch_mode", mode); }
        public static void resetKillBackground() { edit().remove("kill_background").apply(); }
        public static void setShortcutNotificationEnabled(boolean v) { sb("shortcut_notification", v); }
        public static void setCloseProtection(boolean v) { sb("close_protection", v); }
        public static void setMultiWindowMode(int v) { si("multi_window_mode", v); }
        public static void setMultiWindowSort(int v) { si("multi_window_sort", v); }
        public static void setMultiWindowCount(int v) { si("multi_window_count", v); }

        // Page turning
        public static boolean isTouchPageTurningEnabled() { return b("touch_page_turning", false); }
        public static boolean isFastPageEnabled() { return b("fast_page", false); }
        public static boolean isVolumeKeyPageTurningEnabled() { return b("voice_switch", false); }
        public static boolean isSlidingScreenForwardAndBackEnabled() { return b("sliding_screen_forward_and_back", true); }
        public static boolean isUpToHomeInWebEnabled() { return b("up_to_home_in_web", false); }

        // Extended features
        public static boolean isDefaultBrowserHintEnabled() { return b("SET_DEFAULT_BROWSER_HINT_ENABLE", true); }
        public static boolean isNewsScreenLockSwitchOn() { return b("key_news_screen_lock_switch", false); }
        public static boolean isNewsScreenLockEnabled() { return isNewsScreenLockSwitchOn(); }
        public static void setNewsScreenLockEnabled(boolean v) { sb("key_news_screen_lock_switch", v); }
        public static boolean isNewsScreenLockConfigured() { return b("news_screen_lock_configured", false); }
        public static boolean isNewsScreenLockAllowed() { return b("news_screen_lock_allowed", false); }
        public static boolean isHotNotificationShown() { return b("show_hot_notification", false); }
        public static void setHotNotificationShown(boolean v) { sb("show_hot_notification", v); }
        public static boolean isWebBottomAdEnabled() { return b("key_web_bottom_ad_switch", false); }
        public static void setWebBottomAdEnabled(boolean v) { sb("key_web_bottom_ad_switch", v); }
        public static boolean isPowerProtectEnabled() { return b("power_protect_enabled", true); }
        public static boolean isWeatherScreenLockEnabled() { return b("KEY_WEATHER_SCREEN_LOCK_USER_ENABLE", false); }
        public static boolean isChargingScreenEnabled() { return b("charging_screen_user_enable", false); }
        public static void setChargingScreenEnabled(boolean v) { sb("charging_screen_user_enable", v); }
        public static boolean isFullChargeRemindEnabled() { return b("charging_screen_full_charge_remind", true); }
        public static void setFullChargeRemindEnabled(boolean v) { sb("charging_screen_full_charge_remind", v); }
        public static boolean isOverheatRemindEnabled() { return b("charging_screen_overheat_remind", true); }
        public static void setOverheatRemindEnabled(boolean v) { sb("charging_screen_overheat_remind", v); }
        public static boolean isPullAliveDisabled() { return b("key_pull_alive_disabled", false); }

        // Messages
        public static boolean isPushMsgCloseSound() { return b("PUSH_MSG_CLOSE_SOUND", false); }
        public static void setPushMsgCloseSound(boolean v) { sb("PUSH_MSG_CLOSE_SOUND", v); }
        public static boolean isPushMsgNoDisturb() { return b("PUSH_MSG_NO_DISTURB", false); }
        public static void setPushMsgNoDisturb(boolean v) { sb("PUSH_MSG_NO_DISTURB", v); }
        public static boolean isOpenPush() { return b("is_open_push", true); }
        public static void setOpenPush(boolean v) { sb("is_open_push", v); }
        public static void setPushEnabled(boolean v) { setOpenPush(v); }
        public static String getNoDisturbStartTime() { return s("no_disturb_start", AppContext.getContext().getString(R.string.a1v)); }
        public static void setNoDisturbStartTime(String v) { ss("no_disturb_start", v); }
        public static String getNoDisturbEndTime() { return s("no_disturb_end", AppContext.getContext().getString(R.string.a1s)); }
        public static void setNoDisturbEndTime(String v) { ss("no_disturb_end", v); }

        // Video
        public static int getVideoPlayerType() { return i("video_player_type", 0); }
        public static void setVideoPlayerType(int v) { si("video_player_type", v); }
        public static boolean isVideoStickTop() { return b("KEY_PLAYER_STICK_TOP", false); }
        public static int getVideoPlayMode() { return i("video_play_mode", 0); }
        public static void setVideoPlayMode(int v) { si("video_play_mode", v); }
        public static int getVideoFullscreenMode() { return i("video_fullscreen_mode", 0); }
        public static void setVideoFullscreenMode(int v) { si("video_fullscreen_mode", v); }
        public static float getVideoLongPressSpeed() { return prefs().getFloat("video_long_press_speed", 3f); }
        public static void setVideoLongPressSpeed(float v) { edit().putFloat("video_long_press_speed", v).apply(); }

        // Favourites
        public static boolean isFavTopEnabled() { return b("fav_top", false); }
        public static void setFavTop(boolean v) { sb("fav_top", v); }
        public static void setLastSyncTime(String v) { ss("last_sync_time", v); }
    }
}
