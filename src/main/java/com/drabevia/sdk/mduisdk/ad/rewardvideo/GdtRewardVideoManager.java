/*
 * Wraps one GDT express reward-video ad so a caller can load it, show it, and receive load, show,
 * click, close and error events through a single AdCallbacks.ResultCallback tagged "gdt". The
 * position id is read from preferences when the manager is constructed and kept in a static field.
 * ready turns true when the SDK reports render success and is consumed by a show. pendingShow
 * makes a show that was requested before the ad was ready retry once the video is cached. The ad
 * object is created on the first load and reused, while the callback is replaced on every load or
 * show.
 */
package com.drabevia.sdk.mduisdk.ad.rewardvideo;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.drabevia.sdk.mduisdk.Constants;
import com.drabevia.sdk.mduisdk.ad.AdCallbacks;
import com.drabevia.sdk.mduisdk.util.PrefUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

// 广点通激励视频

public class GdtRewardVideoManager {

    private Activity activity;
    /**
     * Static, so each construction overwrites the id for every instance.
     */
    public static String appId;
    /**
     * Set by onRenderSuccess and cleared by a load or a show, so one render allows one showAD.
     */
    private boolean ready;
    /**
     * Marks a show that was requested before the ad was ready.
     */
    private boolean pendingShow;
    /**
     * Listener methods read this field, so events reach the callback from the most recent load or
     * show.
     */
    private AdCallbacks.ResultCallback callback;
    private ExpressRewardVideoAD ad;

    public GdtRewardVideoManager(Activity activity) {
        this.activity = activity;
        if (ad != null) {
            ad.destroy();
        }
        appId = PrefUtil.getInstance(this.activity).getString(Constants.KEY_GDT_REWARD_ID);
    }

    public void loadAd(AdCallbacks.ResultCallback resultCallback) {
        this.callback = resultCallback;
        // A null, empty or whitespace-only id reports error code 1 with "not appid" and never
        // creates the ad.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appId.trim())) {
            if (callback != null) {
                Log.e("GdtRewardVideoManager", "Callback --> onError:appid empty");
                callback.onError("gdt", appId, "not appid", 1);
            }
            return;
        }
        // Built only once; later loads call loadAD on the same object and its listener.
        if (ad == null)
            ad = new ExpressRewardVideoAD(activity, appId, new ExpressRewardVideoAdListener() {
                @Override
                public void onLoad(RewardVideoAD rewardVideoAD) {
                }

                @Override
                public void onShow() {
                    if (callback != null) {
                        Log.e("GdtRewardVideoManager", "Callback --> onShow");
                        callback.onShow("gdt", appId);
                    }
                }

                @Override
                public void onExpose() {
                }

                @Override
                public void onReward(Map<String, Object> map) {
                }

                @Override
                public void onClick() {
                    if (callback != null) {
                        Log.e("GdtRewardVideoManager", "Callback --> onClick");
                        callback.onClick("gdt", appId);
                    }
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onClose() {
                    if (callback != null) {
                        Log.e("GdtRewardVideoManager", "Callback --> onClose");
                        callback.onClose("gdt", appId);
                    }
                }

                @Override
                public void onShowFail(AdError error) {
                    if (callback != null) {
                        callback.onError("gdt", appId, "onShowFail", error.getErrorCode());
                    }
                }

                @Override
                public void onVideoCached(RewardVideoAD ad) {
                    // A cached video is reported to the callback as onLoad.
                    if (callback != null) {
                        Log.e("GdtRewardVideoManager", "Callback --> onReward");
                        callback.onLoad("gdt", appId);
                    }
                    // For a waiting show this calls showWhenReady, which plays the ad if render
                    // success already set ready and otherwise starts another load.
                    if (pendingShow) {
                        showWhenReady(callback);
                    }
                }

                @Override
                public void onRenderSuccess(RewardVideoAD rewardVideoAD) {
                    ready = true;
                }

                @Override
                public void onRenderFail(RewardVideoAD rewardVideoAD) {
                }

                @Override
                public void onError(AdError adError) {
                    if (callback != null) {
                        Log.e("GdtRewardVideoManager", "Callback --> onError:" + adError.getErrorMsg());
                        callback.onError("gdt", appId, adError.getErrorMsg(), adError.getErrorCode());
                    }
                }
            });

        try {
            ad.setVolumeOn(true);
            ad.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                    .setCustomData("APP's custom data")
                    .setUserId("APP's user id for server verify")
                    .build());
            // Both flags are reset before each request so that state from an earlier ad cannot
            // trigger a show.
            ready = false;
            pendingShow = false;
            ad.loadAD();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // A failure while configuring or starting the load is reported as error code 1
                // with "not init".
                callback.onError("gdt", appId, "not init", 1);
            }
        }
    }


    public boolean isReady() {
        return ready;
    }

    public void show(AdCallbacks.ResultCallback callback) {
        showWhenReady(callback);
    }

    /**
     * Shows if a rendered ad is waiting, otherwise loads and remembers that a show was asked for.
     */
    public void showWhenReady(AdCallbacks.ResultCallback callback) {
        this.callback = callback;
        if (ready) {
            // ready is cleared before posting, so a second call reloads instead of showing the
            // same ad twice.
            ready = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.showAD(activity);
                }
            });
        } else {
            // loadAd resets pendingShow to false, so the flag must be set afterwards; if loadAd
            // returns early for an empty id, the flag stays true with no load running.
            loadAd(callback);

            pendingShow = true;
        }
    }
}
