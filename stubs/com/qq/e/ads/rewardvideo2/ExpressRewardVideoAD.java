// Stand-in for the GDT/YLH ad SDK's express reward video (com.qq.e): loads a placeholder ad once the
// SDK is started and shows it; no video is played, so no reward is reported.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import adstub.PlaceholderAd;

public class ExpressRewardVideoAD {
    private final String posId;
    private final ExpressRewardVideoAdListener listener;
    private final PlaceholderAd ad = new PlaceholderAd();
    private RewardVideoAD loaded;

    public ExpressRewardVideoAD(Activity activity, String posId, ExpressRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * This stub ignores the setting; in the GDT SDK it chooses whether the reward video plays with
     * sound.
     */
    public void setVolumeOn(boolean on) {
    }

    /**
     * This stub ignores the options; the GDT SDK passes the user id and custom data on for
     * server-side checking of the reward.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        PlaceholderAd.later(new Runnable() {
            @Override
            public void run() {
                if (!GDTAdSdk.isInitialized()) {
                    listener.onError(new AdError(2003, "sdk not initialized"));
                    return;
                }
                loaded = new RewardVideoAD();
                listener.onLoad(loaded);
                listener.onRenderSuccess(loaded);
                listener.onVideoCached(loaded);
            }
        });
    }

    public void showAD(Activity activity) {
        if (loaded == null) {
            listener.onShowFail(new AdError(4015, "ad not loaded"));
            return;
        }
        loaded = null;
        ad.show(activity, posId, new PlaceholderAd.Events() {
            public void onShow() {
                listener.onShow();
                listener.onExpose();
            }

            public void onClick() {
                listener.onClick();
            }

            public void onClose() {
                listener.onClose();
            }
        });
    }

    public void destroy() {
        ad.close();
    }
}
