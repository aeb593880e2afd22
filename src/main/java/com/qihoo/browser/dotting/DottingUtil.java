/*
 * Sends named statistics events to the statistics agent, with optional string parameters. Every
 * overload ends in the four-argument context form, which drops the event when the user has turned
 * statistics off. When no context is given, the application context is used. The fixed report
 * methods and NewsLock just supply event names.
 */
package com.qihoo.browser.dotting;

import android.content.Context;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.Map;

/** Statistics events: handed to the statistics agent while the user allows statistics. */
public class DottingUtil {

    /** Events of the news lock screen switch. */
    public static final NewsLock newsLock = new NewsLock();

    public static class NewsLock {
        public void onTurnOn() { onEvent("news_screen_lock_turn_on"); }
        public void onTurnOff() { onEvent("news_screen_lock_turn_off"); }
    }

    public static void onEvent(Context context, String event) { onEvent(context, event, null); }

    public static void onEvent(String event) { onEvent(AppContext.getContext(), event, null); }

    public static void onEvent(String event, Map<String, String> params) { onEvent(AppContext.getContext(), event, params); }

    public static void onEvent(String category, String event, String label, Map<String, String> params) {
        // The category and event are joined with an underscore, so "menu" and "open" are sent as
        // "menu_open".
        onEvent(AppContext.getContext(), category + "_" + event, params);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        // The setting is read on every call, so switching statistics off takes effect for the next
        // event.
        if (!AppSettings.BrowserSettings.isDottingStatisticsEnabled()) return;
        QHStatAgent.onEvent(context != null ? context : AppContext.getContext(), event, params);
    }

    /**
     * The source is appended to the name, so from "history" gives "GridSite_add_to_home_history".
     */
    public static void onGridSiteAddToHomeDotting(String from) { onEvent("GridSite_add_to_home_" + from); }

    public static void reportChargingScreenClosed() { onEvent("charging_screen_closed"); }
    public static void reportFullChargeRemindClosed() { onEvent("charging_full_remind_closed"); }
    public static void reportOverheatRemindClosed() { onEvent("charging_overheat_remind_closed"); }
}
