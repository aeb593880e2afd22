/*
 * Turns CPA task links from a web page into app actions. The task's fields travel as query
 * parameters of a Uri and are read through getQueryParam, getQueryInt and getQueryDouble. They end
 * up either in a TaskData.TaskInfo handed to DownloadManager or in Intent extras for
 * CpaWebActivity or AsoWebViewActivity. Progress and errors flow back to the page through
 * callH5Action, which runs JavaScript in the given WebView on the UI thread. Static fields of
 * TipActivity2 carry shared state: showFloatNum is restored per day here and persisted in
 * PrefUtil, and isShowing, isCpaClick and isNewUser decide when the float-window permission guide
 * is launched.
 */
package com.drabevia.sdk.mduisdk.cpa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.drabevia.sdk.mduisdk.AsoWebViewActivity;
import com.drabevia.sdk.mduisdk.CpaWebActivity;
import com.drabevia.sdk.mduisdk.TipActivity2;
import com.drabevia.sdk.mduisdk.DownloadListener;
import com.drabevia.sdk.mduisdk.DownloadManager;
import com.drabevia.sdk.mduisdk.model.TaskData;
import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.FloatWindowHelper;
import com.drabevia.sdk.mduisdk.util.LogUtil;
import com.drabevia.sdk.mduisdk.util.PrefUtil;
import com.drabevia.sdk.mduisdk.CpaInfo;
import com.drabevia.sdk.mduisdk.Constants;
import com.drabevia.sdk.mduisdk.CpaManager;
import com.drabevia.sdk.mduisdk.EventDispatcher;
import com.drabevia.sdk.mduisdk.OpenPageEvent;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CpaWebModel {

    /**
     * Used to launch activities, to post work to the UI thread, and as the context for PrefUtil,
     * DownloadManager and FloatWindowHelper.
     */
    private Activity activity;
    /**
     * Formats only the calendar day, so two calls on the same day give equal strings; the
     * constructor relies on this to detect that a new day has started.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-");

    /**
     * Restores the daily count of float-window guide launches. When the stored date differs from
     * today's, the new date is saved and the counter is reset to 0 both in TipActivity2 and in
     * PrefUtil; otherwise the saved count is loaded into TipActivity2.showFloatNum.
     * showFloatWindow and requestFlowWindowPermission read this counter, so an instance must exist
     * before they decide anything.
     */
    public CpaWebModel(Activity activity) {
        this.activity = activity;
        String mCurDate = dateFormat.format(new Date());
        if (!mCurDate.equals(PrefUtil.getInstance(this.activity).getString(Constants.KEY_SHOW_FLOAT_DATE))) {
            PrefUtil.getInstance(this.activity).putString(Constants.KEY_SHOW_FLOAT_DATE, mCurDate);
            TipActivity2.showFloatNum = 0;
            PrefUtil.getInstance(this.activity).putInt(Constants.KEY_SHOW_FLOAT_NUM, TipActivity2.showFloatNum);

        } else {
            TipActivity2.showFloatNum = PrefUtil.getInstance(this.activity).getInt(Constants.KEY_SHOW_FLOAT_NUM);
        }
    }

    /**
     * A missing or empty parameter gives 0; text that is not a number makes Double.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    private double getQueryDouble(Uri url, String field) {
        String ret = url.getQueryParameter(field);
        if (TextUtils.isEmpty(ret)) {
            return 0;
        }
        return Double.valueOf(ret);
    }

    /**
     * Never returns null for an absent parameter: getQueryParameter then yields null,
     * TextUtils.isEmpty treats that as empty, and "" comes back. A present value is passed once
     * more through URLDecoder. If that throws, the stack trace is printed and the value read so
     * far is returned.
     */
    public String getQueryParam(Uri Url, String field) {

        String data = "";
        try {
            data = Url.getQueryParameter(field);
            if (TextUtils.isEmpty(data)) return "";
            data = URLDecoder.decode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds a TaskInfo from the link and starts its download. Each field falls back to "" or 0
     * when its parameter is missing, and a numeric parameter holding non-numeric text throws
     * before any download starts.
     */
    public void startDownloadFromUri(Uri Url) {
        TaskData.TaskInfo data = new TaskData.TaskInfo();
        // isSignType=1 selects the sign_activities parameter instead of activities; the same flag
        // later picks download mode 1 instead of 0.
        data.setActivities(getQueryParam(Url, "1".equals(getQueryParam(Url,"isSignType")) ? "sign_activities" : "activities"));
        data.setName(getQueryParam(Url, "name"));

        data.setIsUpdateInstall(getQueryInt(Url, "is_update_install"));
        data.setDuration(getQueryInt(Url, "duration"));
        data.setSignDuration(getQueryInt(Url, "sign_duration"));
        data.setPrice(getQueryParam(Url, "price"));
        data.setUprice(getQueryDouble(Url, "uprice"));
        data.setTime(getQueryParam(Url, "time"));
        data.setExdw(getQueryParam(Url, "exdw"));
        data.setDownloadType(getQueryParam(Url, "downloadType"));
        data.setUsignPriceTotal(getQueryDouble(Url, "usign_price_total"));
        data.setSignPriceTotalExdw(getQueryParam(Url, "sign_price_total_exdw"));
        data.setUpriceAll(getQueryDouble(Url, "uprice_all"));
        data.setDownloaded(getQueryInt(Url, "downloaded"));
        data.setExchange(getQueryDouble(Url, "exchange"));
        data.setPriceAllExdw(getQueryParam(Url, "price_all_exdw"));
        data.setFrom(getQueryParam(Url, "from"));
        data.setId(getQueryParam(Url, "id"));

        data.setDescription(getQueryParam(Url, "description"));
        data.setLogo(getQueryParam(Url, "logo"));
        data.setDownloadLink(getQueryParam(Url, "download_link"));
        data.setSize(getQueryParam(Url, "size"));
        data.setPackageName(getQueryParam(Url, "package_name"));
        data.setType(getQueryParam(Url, "type"));
        data.setPriceDeep(getQueryParam(Url, "price_deep"));
        // The guide image is copied only when guide_img_enable is exactly 1; otherwise the field
        // keeps its default.
        if (getQueryInt(Url, "guide_img_enable") == 1) {
            data.setGuideImg(getQueryParam(Url, "guide_img"));
        }
        data.setButtonName(getQueryParam(Url, "buttonName"));
        data.setIsAutoDownload(getQueryInt(Url, "isAutoDownload"));
        LogUtil.debug("CpaWebModel", "data:" + data.toString());
        // A type of "http" always starts in mode 0 without recording the package. Any other type
        // first records package_name through AppUtils and then uses mode 1 for sign tasks: a
        // non-http task with isSignType=1 downloads in mode 1, and one without it in mode 0.
        if ("http".equals(data.getType())) {
            DownloadManager.getInstance(activity).startDownload(activity, data, 0);
        } else {
            AppUtils.recordPackage(activity, data.getPackageName());
            DownloadManager.getInstance(activity).startDownload(activity, data, "1".equals(getQueryParam(Url,"isSignType")) ? 1 : 0);
        }
    }

    /**
     * Handles a tap on a CPA task, and ignores taps that AppUtils.isFastClick reports as too
     * quick. Every accepted tap posts the click event and then the start event. Afterwards an H5
     * task opens CpaWebActivity on its download_link, and any other type registers a progress
     * listener and downloads.
     */
    public void handleCpaClick(Uri Url, String cpaUrl, final WebView webView) {
        if (!AppUtils.isFastClick()) {
            boolean isOpen = AppUtils.hasFloatWindowPermission(activity);
            LogUtil.debug("CpaWebModel", "dealCpaClick isOpen:" + isOpen + "  isFlowWindowForceOpen:" +getQueryInt(Url,"isFlowWindowForceOpen"));
            // Launches the permission guide only if float-window permission is missing and the
            // guide is not already on screen, so repeated taps do not stack guides.
            if (!isOpen && !TipActivity2.isShowing ) {
                TipActivity2.start(activity, true);
            }
            TipActivity2.isCpaClick = true;
            EventDispatcher.post(new OpenPageEvent(activity, getQueryParam(Url,"id"), Constants.ACTION_CLICK, getQueryParam(Url,"from"), getQueryParam(Url,"package_name"), "1".equals(getQueryParam(Url,"isSignType")) ? 1 : 0));
            EventDispatcher.post(new OpenPageEvent(activity, getQueryParam(Url,"id"), Constants.ACTION_START, getQueryParam(Url,"from"), getQueryParam(Url,"package_name"), "1".equals(getQueryParam(Url,"isSignType")) ? 1 : 0));
            if ("H5".equals(getQueryParam(Url,"type"))) {
                Intent intent = new Intent(activity, CpaWebActivity.class);
                intent.putExtra(Constants.EXTRA_URL, getQueryParam(Url,"download_link"));
                intent.putExtra("uri", cpaUrl);
                intent.putExtra("isH5DetailPage", true);
                intent.putExtra("taskTime", getQueryInt(Url,"duration"));
                intent.putExtra("taskReward", getQueryParam(Url,"price"));
                intent.putExtra("taskType", 4);
                activity.startActivity(intent);
            } else {
                Log.e("hyw", "setDownloadListener");
                // The listener is registered before startDownloadFromUri so progress from this
                // download reaches the page. For package p at 40 percent the page receives the
                // script refreshCpaProgress('p',40).
                DownloadManager.getInstance(activity).setDownloadListener(new DownloadListener() {
                    @Override
                    public void onComplete(String pkg) {
                    }

                    @Override
                    public void onProgress(String pkg, int progress) {
                        callH5Action(webView, "refreshCpaProgress('" + pkg + "'," + progress + ")");
                        Log.e("CpaWebModel", "refreshCpaProgress pkg:" + pkg + "   progress:" + progress);
                    }
                });

                startDownloadFromUri(Url);
            }
        }
    }

    /**
     * Runs a JavaScript call in the page: action refreshCpaProgress('p',40) is sent as
     * javascript:refreshCpaProgress('p',40). A null WebView or an empty action is ignored. The
     * work is posted with runOnUiThread because the WebView must be used on the UI thread, so
     * download callbacks can call this from any thread.
     */
    public void callH5Action(final WebView webView, final String action) {
        if (webView == null || TextUtils.isEmpty(action)) {
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // evaluateJavascript exists from KitKat and hands the script's result to the
                    // callback, which only logs it; older versions fall back to loadUrl, which
                    // returns no result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:" + action, new ValueCallback() {
                            public void handleResponse(String response) {
                                LogUtil.debug("CpaWebModel", "callH5Action " + action + " response:" + response);
                            }

                            @Override
                            public void onReceiveValue(Object o) {
                                handleResponse((String) o);
                            }
                        });
                    } else {
                        LogUtil.debug("CpaWebModel", "callH5Action action:" + action);
                        webView.loadUrl("javascript:" + action);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.error("hyw", "callH5Action Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens an intent link only when it splits into exactly two parts on "url=", that is, one url=
     * with text after it. A link with no url=, with two of them, or with url= at the very end is
     * dropped silently, and parse or start errors are printed and swallowed.
     */
    public void openIntentUrl(String url) {
        String[] splitUrl = url.split("url=");
        if (splitUrl != null && splitUrl.length == 2) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // With BROWSABLE added and the component and selector cleared, the parsed link
                // cannot name a target class directly and can only reach activities that accept
                // browsable links.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // Clears the read, write, persistable and prefix URI-grant flags, so the opened
                // activity receives none of this app's URI permissions through this intent.
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openAsoWebView(String url, Uri uri) {
        String webVal = url.split("pageUrl=").length > 1 ? url.split("pageUrl=")[1] : url;
        Intent intent = new Intent(activity, AsoWebViewActivity.class);
        intent.putExtra(Constants.EXTRA_URL, webVal);
        if (!TextUtils.isEmpty(uri.getQueryParameter("title"))) {
            intent.putExtra(Constants.EXTRA_TITLE, "" + URLDecoder.decode(uri.getQueryParameter("title")));
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter(Constants.EXTRA_FLAG))) {
            intent.putExtra(Constants.EXTRA_FLAG, "" + URLDecoder.decode(uri.getQueryParameter(Constants.EXTRA_FLAG)));
        }
        activity.startActivity(intent);
    }

    /**
     * Hands the url to whichever app handles ACTION_VIEW, and NEW_TASK opens it in that app's own
     * task. If no app takes it or the start fails, the exception message is sent to the page as
     * receiveQuickappJumpResult('message').
     */
    public void openExternalUrl(String url, final WebView webView) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callH5Action(webView, "receiveQuickappJumpResult('" + e.getMessage() + "')");
            Log.e("AsoW", "shouldOverrideUrlLoadingImpl22 Exception:" + e.getMessage());
        }
    }

    /**
     * Opens an outside task page in AsoWebViewActivity with every task setting as an extra.
     * taskType is fixed at -1, isOutsideTask at true and EXTRA_FLAG at "1", and the title is
     * stored under EXTRA_TITLE, "title" and "guide". The receiving side must read the url_monito
     * key with exactly this spelling.
     */
    public void startOutsideTaskActivity(String strUrl, String taskId, int pageNum, int needScroll, int time, String price2, int urlMonito, String title, String ousidetaskType, int dialog_switch,
                                         String dialog_msg, int bottom_tip_switch, String bottom_tip_msg) {
        Intent intent = new Intent(activity, AsoWebViewActivity.class);
        intent.putExtra(Constants.EXTRA_URL, strUrl);
        intent.putExtra(Constants.EXTRA_TITLE, title);
        intent.putExtra("taskType", -1);
        intent.putExtra("isOutsideTask", true);
        intent.putExtra("taskId", taskId);
        intent.putExtra("pageNum", pageNum);
        intent.putExtra("needScroll", needScroll);
        intent.putExtra("time", time);
        intent.putExtra("price2", price2);
        intent.putExtra("url_monito", urlMonito);
        intent.putExtra("title", title);
        intent.putExtra("guide", title);
        intent.putExtra("outsidetaskType", ousidetaskType);
        intent.putExtra(Constants.EXTRA_FLAG, "1");
        intent.putExtra("dialog_switch", dialog_switch);
        intent.putExtra("dialog_msg", dialog_msg);
        intent.putExtra("bottom_tip_switch", bottom_tip_switch);
        intent.putExtra("bottom_tip_msg", bottom_tip_msg);
        activity.startActivity(intent);
    }

    /**
     * Shows the reward float window for a package after initialising CpaManager with an empty
     * CpaInfo. The permission guide is launched only while fewer than two guides were counted
     * today and permission is still missing, but the window is shown in every case.
     */
    public void showFloatWindow(String price, String price_exdw, String price2, String pkgName) {
        CpaManager.init(activity, new CpaInfo());
        LogUtil.debug("CpaWebModel", "showFloatNum:" + TipActivity2.showFloatNum);
        if (TipActivity2.showFloatNum < 2 && !AppUtils.hasFloatWindowPermission(activity))  // 刚进走两次app引导上限
        {
            TipActivity2.start(activity, true);
        }
        // Dismissing first keeps a single float window on screen when this is called again for
        // another task.
        FloatWindowHelper.getInstance(activity).dismiss();
        FloatWindowHelper.getInstance(activity).show(price, price_exdw, price2, pkgName);
    }

    /**
     * Returns false only when it has just launched the permission guide; true means the caller may
     * go on. If usage-stats permission is required and missing, it returns true early without
     * asking for the float window. Otherwise a new user is guided while showFloatNum is below 2,
     * and an existing user while it is below 1. For example, with showFloatNum 1 and permission
     * missing, a new user gets the guide and false, while an existing user gets true.
     */
    public boolean requestFlowWindowPermission() {
        boolean isOpen = AppUtils.hasFloatWindowPermission(activity);
        LogUtil.debug("CpaWebModel", "isOpen:" + isOpen + "    TipActivity2.showFloatNum:" + TipActivity2.showFloatNum+"     isNewUser:" + TipActivity2.isNewUser);
        // The usage-stats check applies only from Lollipop; older versions skip straight to the
        // float-window decision.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppUtils.needUsageStatsPermission(activity)
                && !AppUtils.hasUsageStatsPermission(activity)) {
            LogUtil.debug("CpaWebModel", "无应用使用情况权限，拒绝申请悬浮窗");
            return true;
        }
        if (!isOpen && ((TipActivity2.isNewUser && TipActivity2.showFloatNum < 2) || (TipActivity2.isNewUser == false && TipActivity2.showFloatNum < 1))) {
            TipActivity2.start(activity, true);
            LogUtil.debug("CpaWebModel", "requestFlowWindowPermission return false");
            return false;
        }
        LogUtil.debug("CpaWebModel", "requestFlowWindowPermission return true");
        return true;
    }


    /**
     * Same rule as getQueryDouble: a missing or empty parameter gives 0, and a non-integer such as
     * "1.5" makes Integer.valueOf throw NumberFormatException.
     */
    public int getQueryInt(Uri url, String field) {
        String ret = url.getQueryParameter(field);
        if (TextUtils.isEmpty(ret)) {
            return 0;
        }
        return Integer.valueOf(ret);
    }

    /**
     * Maps the same parameters as startDownloadFromUri, and isSignType=1 again switches activities
     * to sign_activities. It starts no download and leaves guide_img, buttonName and
     * isAutoDownload unset.
     */
    public TaskData.TaskInfo buildTaskData(Uri Url) {
        TaskData.TaskInfo taskInfo = new TaskData.TaskInfo();
        taskInfo.setActivities(getQueryParam(Url, "1".equals(getQueryParam(Url,"isSignType")) ? "sign_activities" : "activities"));
        taskInfo.setName(getQueryParam(Url, "name"));
        taskInfo.setIsUpdateInstall(getQueryInt(Url, "is_update_install"));
        taskInfo.setDuration(getQueryInt(Url, "duration"));
        taskInfo.setSignDuration(getQueryInt(Url, "sign_duration"));
        taskInfo.setPrice(getQueryParam(Url, "price"));
        taskInfo.setUprice(getQueryDouble(Url, "uprice"));
        taskInfo.setTime(getQueryParam(Url, "time"));
        taskInfo.setExdw(getQueryParam(Url, "exdw"));
        taskInfo.setDownloadType(getQueryParam(Url, "downloadType"));
        taskInfo.setUsignPriceTotal(getQueryDouble(Url, "usign_price_total"));
        taskInfo.setSignPriceTotalExdw(getQueryParam(Url, "sign_price_total_exdw"));
        taskInfo.setUpriceAll(getQueryDouble(Url, "uprice_all"));
        taskInfo.setDownloaded(getQueryInt(Url, "downloaded"));
        taskInfo.setExchange(getQueryDouble(Url, "exchange"));
        taskInfo.setPriceAllExdw(getQueryParam(Url, "price_all_exdw"));
        taskInfo.setFrom(getQueryParam(Url, "from"));
        taskInfo.setId(getQueryParam(Url, "id"));

        taskInfo.setDescription(getQueryParam(Url, "description"));
        taskInfo.setLogo(getQueryParam(Url, "logo"));
        taskInfo.setDownloadLink(getQueryParam(Url, "download_link"));
        taskInfo.setSize(getQueryParam(Url, "size"));
        taskInfo.setPackageName(getQueryParam(Url, "package_name"));
        taskInfo.setType(getQueryParam(Url, "type"));
        taskInfo.setPriceDeep(getQueryParam(Url, "price_deep"));
        return taskInfo;
    }
}
