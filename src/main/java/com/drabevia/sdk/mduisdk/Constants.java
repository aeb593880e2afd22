/*
 * Shared string keys. Several KEY_ names are preference keys written by MdTaskSdk.init and
 * TipActivity2.start, and EXTRA_URL and EXTRA_TITLE are read by the web page activities. Changing
 * a value orphans data already stored under the old one.
 */
package com.drabevia.sdk.mduisdk;

/** Preference keys, intent extras and event names of the task module. */
public class Constants {
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_GDT_REWARD_ID = "gdt_reward_id";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_FIRST_DATE = "first_date";
    public static final String KEY_TIP_DATE = "tip_date";
    public static final String KEY_TIP_COUNT = "tip_count";
    public static final String KEY_SHOW_FLOAT_DATE = "show_float_date";
    public static final String KEY_SHOW_FLOAT_NUM = "show_float_num";
    public static final String KEY_RECORD_PKG = "record_pkg";
    public static final String TASK_PAGE_KEY = "task_page";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FLAG = "flag";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_START = "start";
}
