/*
 * Exposes methods to the page's JavaScript. Task-start, float-window and interstitial calls are
 * forwarded to the web model and the interstitial manager. Reward-video calls go to a video
 * manager created on first use. Ad events return to the page as JavaScript strings run through the
 * interstitial manager's callH5. Bridge methods are called off the UI thread, so the float-window
 * and interstitial calls are posted with runOnUiThread.
 */
package com.drabevia.sdk.mduisdk.shouguan;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.drabevia.sdk.mduisdk.TaskResultManager;
import com.drabevia.sdk.mduisdk.ad.AdCallbacks;
import com.drabevia.sdk.mduisdk.ad.interstitial.InterstitialManager;
import com.drabevia.sdk.mduisdk.ad.rewardvideo.GdtRewardVideoManager;
import com.drabevia.sdk.mduisdk.cpa.CpaWebModel;
import com.tencent.smtt.sdk.WebView;

/** The task page's JavaScript bridge "midong"; results go back to the page as JavaScript calls. */
public class MdJavaScriptInterface {
    private final Activity activity;
    private final WebView webView;
    private final CpaWebModel model;
    /**
     * Never null after construction: when none is passed in, one is built from the activity and
     * the web view.
     */
    private InterstitialManager interstitialManager;
    /**
     * Created on the first reward-video call by rewardVideo().
     */
    private GdtRewardVideoManager rewardVideo;

    public MdJavaScriptInterface(Activity activity, WebView webView, InterstitialManager interstitialManager, CpaWebModel model) {
        this.activity = activity;
        this.webView = webView;
        this.model = model;
        this.interstitialManager = interstitialManager != null ? interstitialManager : new InterstitialManager(activity, webView);
    }

    @JavascriptInterface
    public void startOutsideTask(String url, String taskId, int pageNum, int needScroll, int time, String price2, int urlMonito,
                                 String title, String outsidetaskType, int dialogSwitch, String dialogMsg, int bottomTipSwitch,
                                 String bottomTipMsg) {
        // Runs directly on the bridge thread; unlike the float-window and interstitial calls, it
        // isn't posted to the UI thread.
        model.startOutsideTaskActivity(url, taskId, pageNum, needScroll, time, price2, urlMonito, title, outsidetaskType,
                dialogSwitch, dialogMsg, bottomTipSwitch, bottomTipMsg);
    }

    @JavascriptInterface
    public void showFloatWindow(final String price, final String priceExdw, final String price2, final String pkg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                model.showFloatWindow(price, priceExdw, price2, pkg);
            }
        });
    }

    @JavascriptInterface
    public boolean requestFlowWindowPermission() {
        // Returns its boolean to JavaScript synchronously, from the bridge thread.
        return model.requestFlowWindowPermission();
    }

    @JavascriptInterface
    public void loadInterstitialAd(final String adid, final String type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialManager.loadAndShowAd(adid, type);
            }
        });
    }

    @JavascriptInterface
    public void loadRewardVideo() {
        // Load and show share rewardCallback, so the page gets a single event stream for the
        // video.
        rewardVideo().loadAd(rewardCallback);
    }

    @JavascriptInterface
    public void showRewardVideo() {
        rewardVideo().showWhenReady(rewardCallback);
    }

    /** A task's result, handed to the page's tb618Result; result is a JavaScript literal. */
    @JavascriptInterface
    public void taskResult(boolean success, String result) {
        TaskResultManager.getInstance(activity).report(success, result);
    }

    /**
     * Created once and reused, so an ad loaded by loadRewardVideo is the one that showRewardVideo
     * later uses.
     */
    private GdtRewardVideoManager rewardVideo() {
        if (rewardVideo == null) rewardVideo = new GdtRewardVideoManager(activity);
        return rewardVideo;
    }

    /**
     * The field initialiser runs before the constructor body, but it touches interstitialManager
     * only when an event fires, and by then the constructor has set it.
     */
    private final AdCallbacks.ResultCallback rewardCallback = new AdCallbacks.ResultCallback() {
        public void onLoad(String source, String id) {
            send("load", source, id);
        }

        public void onShow(String source, String id) {
            send("show", source, id);
        }

        public void onClick(String source, String id) {
            send("click", source, id);
        }

        public void onClose(String source, String id) {
            send("close", source, id);
        }

        public void onError(String source, String id, String msg, int code) {
            // Packs id, code and msg into the last argument. For example, source "s", id "7", code
            // 5004 and msg "no fill" give receiveRewardVideoResult('error','s','7','5004','no
            // fill').
            send("error", source, id + "','" + code + "','" + msg);
        }

        private void send(String event, String source, String rest) {
            // Produces a call with three arguments for normal events and five for errors.
            interstitialManager.callH5("receiveRewardVideoResult('" + event + "','" + source + "','" + rest + "')");
        }
    };
}
