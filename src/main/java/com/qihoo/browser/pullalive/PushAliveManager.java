/*
 * Registers one listener with PushClient; for each payload it checks the stored stopped flag,
 * parses the reminder and hands it to SuspendViewManager. Stopping only sets the flag, so the
 * listener stays and later payloads are dropped until the flag is cleared.
 */
package com.qihoo.browser.pullalive;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.browser.AppContext;
import com.qihoo.push.PushClient;

import org.json.JSONException;

/** Keeps the push channel alive, or stops it when the user closes push messages. */
public class PushAliveManager {
    private static final String KEY_STOPPED = "push_alive_stopped";

    /** stopped: true stops the push channel (push closed), false keeps it running. */
    public static void updatePushState(boolean stopped) {
        prefs().edit().putBoolean(KEY_STOPPED, stopped).apply();
    }

    /** Takes push messages: each reminder, while push runs, shows as a card. */
    public static void init() {
        PushClient.register(payload -> {
            // Read per message, so a change takes effect on the next one; unset means running.
            if (prefs().getBoolean(KEY_STOPPED, false)) return;
            // A payload that is not a reminder is dropped without a card.
            try {
                SuspendViewManager.getInstance().show(AppContext.getContext(), PullModel.fromJson(payload));
            } catch (JSONException ignored) {
            }
        });
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("push_alive", Context.MODE_PRIVATE);
    }
}
