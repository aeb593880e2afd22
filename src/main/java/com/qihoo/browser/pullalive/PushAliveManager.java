package com.qihoo.browser.pullalive;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.browser.AppContext;

/** Keeps the push channel alive, or stops it when the user closes push messages. */
public class PushAliveManager {
    private static final String KEY_STOPPED = "push_alive_stopped";

    /** stopped: true stops the push channel (push closed), false keeps it running. */
    public static void updatePushState(boolean stopped) {
        prefs().edit().putBoolean(KEY_STOPPED, stopped).apply();
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("push_alive", Context.MODE_PRIVATE);
    }
}
