// Stand-in for the GDT/YLH ad SDK's start (com.qq.e): records that the SDK was started.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static boolean started;

    public static void init(Context context) {
        started = true;
    }

    public static boolean isInitialized() {
        return started;
    }
}
