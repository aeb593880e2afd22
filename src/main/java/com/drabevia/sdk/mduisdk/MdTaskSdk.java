package com.drabevia.sdk.mduisdk;

import android.content.Context;

import com.drabevia.sdk.mduisdk.ad.AdSdkInit;
import com.drabevia.sdk.mduisdk.util.PrefUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The module's start: the host calls init with its settings, then shows
 * CommonTaskFragment.newInstance(pageType) and forwards Back to its handleBack().
 */
public class MdTaskSdk {
    /**
     * Overwrites the stored channel, reward id and server URL on every call, but records the first
     * init day only once.
     */
    public static void init(Context context, String channelId, String gdtRewardId, String serverUrl) {
        PrefUtil prefs = PrefUtil.getInstance(context);
        prefs.putString(Constants.KEY_CHANNEL_ID, channelId);
        prefs.putString(Constants.KEY_GDT_REWARD_ID, gdtRewardId);
        prefs.putString(Constants.KEY_SERVER_URL, serverUrl);
        // Local date as yyyy-MM-dd. isNewUser is true only when today equals the stored first day,
        // so it is true on the day of the first init and false on any later day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (prefs.getString(Constants.KEY_FIRST_DATE).isEmpty()) {
            prefs.putString(Constants.KEY_FIRST_DATE, today);
        }
        TipActivity2.isNewUser = today.equals(prefs.getString(Constants.KEY_FIRST_DATE));
        AdSdkInit.init(context);
    }
}
