// Stand-in for the CSJ (bytedance) ad SDK's loader (com.bytedance.sdk.openadsdk): loads placeholder
// express interstitial ads.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import adstub.PlaceholderAd;

public class TTAdNative {
    private final Activity activity;

    TTAdNative(Activity activity) {
        this.activity = activity;
    }

    public void loadInteractionExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        PlaceholderAd.later(new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                // Always succeeds with slot.count ads here; the real SDK can report a failed load
                // through onError.
                for (int i = 0; i < slot.count; i++) ads.add(new TTNativeExpressAd(slot.codeId));
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
