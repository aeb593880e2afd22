// Stand-in for the GDT/YLH ad SDK's interstitial ad (com.qq.e): loads a placeholder ad once the SDK
// is started; a destroyed ad loads nothing.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import adstub.PlaceholderAd;

/**
 * Never fetches an ad, unlike the ad SDK, which requests one over the network: loadAD only reports
 * received and cached later unless destroyed or the SDK was not started, and onADLeftApplication
 * is never called.
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final PlaceholderAd ad = new PlaceholderAd();
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        PlaceholderAd.later(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    listener.onNoAD(new AdError(4014, "ad destroyed"));
                } else if (!GDTAdSdk.isInitialized()) {
                    listener.onNoAD(new AdError(2003, "sdk not initialized"));
                } else {
                    listener.onADReceive();
                    listener.onVideoCached();
                }
            }
        });
    }

    public void show() {
        if (destroyed) return;
        ad.show(activity, posId, new PlaceholderAd.Events() {
            public void onShow() {
                listener.onADOpened();
                listener.onADExposure();
            }

            public void onClick() {
                listener.onADClicked();
            }

            public void onClose() {
                listener.onADClosed();
            }
        });
    }

    public void close() {
        ad.close();
    }

    public void destroy() {
        destroyed = true;
    }
}
