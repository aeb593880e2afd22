// Stand-in for the push SDK: the app registers one receiver; deliver hands it a message (a JSON text) on
// the main thread, as the push service does when a message arrives.
package com.qihoo.push;

import android.os.Handler;
import android.os.Looper;

public class PushClient {
    public interface Receiver {
        void onMessage(String payload);
    }

    private static Receiver sReceiver;

    public static void register(Receiver receiver) { sReceiver = receiver; }

    public static void deliver(final String payload) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sReceiver != null) sReceiver.onMessage(payload);
        });
    }
}
