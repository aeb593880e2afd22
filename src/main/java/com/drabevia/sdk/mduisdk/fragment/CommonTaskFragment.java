/*
 * Hosts a WebView that shows a server-built task page chosen by the pageType argument. The page is
 * linked to native code through the "midong" JavaScript interface, URL interception, download
 * intents and task-result callbacks. onCreateView reads the argument, creates the CpaWebModel,
 * then runs initViews (which loads the page), initData, initWebListeners and adds the JS
 * interface, in that order. The mdtec scheme is the page's command channel: it can rebuild the
 * fragment around a list page, open new pages, finish the activity, go back, open mini programs or
 * handle CPA clicks. Lifecycle hooks push refreshPage() and CPA results into the page, and
 * onDestroy tears the WebView down and unregisters the task callback.
 */
package com.drabevia.sdk.mduisdk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drabevia.sdk.mduisdk.Constants;
import com.drabevia.sdk.mduisdk.CpaInfo;
import com.drabevia.sdk.mduisdk.CpaManager;
import com.drabevia.sdk.mduisdk.EventDispatcher;
import com.drabevia.sdk.mduisdk.OpenPageEvent;
import com.drabevia.sdk.mduisdk.ResIds;
import com.drabevia.sdk.mduisdk.TaskCallback;
import com.drabevia.sdk.mduisdk.TaskResultManager;
import com.drabevia.sdk.mduisdk.TipActivity2;
import com.drabevia.sdk.mduisdk.cpa.CpaWebModel;
import com.drabevia.sdk.mduisdk.shouguan.MdJavaScriptInterface;
import com.drabevia.sdk.mduisdk.url.UrlBuilder;
import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.LogUtil;
import com.drabevia.sdk.mduisdk.util.MiniProgramUtil;
import com.drabevia.sdk.mduisdk.util.PrefUtil;
import com.drabevia.sdk.mduisdk.util.ScreenUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 根据pageType加载不同的H5页面，逻辑都在H5
 */
public class CommonTaskFragment extends BaseWebFragment {
    /**
     * Public and shared with the JS interface, so URL handling and page calls use the same
     * CpaWebModel.
     */
    public CpaWebModel jumpHandler;
    private int pageType;
    private WebView webView;
    private ProgressBar progressBar;
    private View rootView;
    private Handler handler;
    /**
     * Formats a calendar-day key; initData compares it with the stored tip date to detect a new
     * day.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-");

    private ImageView refreshButton;
    private Handler visibleHandler;
    private String listPageUrl;//保存从列表页传过来的页面url
    private TaskCallback taskCallback;

    private int countdown;
    /**
     * Each message decrements countdown and schedules the next one 1000 ms later while it stays
     * positive; starting from 3 it reaches 2, then 1, then 0 and stops.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countdown--;
            if (countdown > 0) {
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * Stores pageType in the arguments, where onCreateView and buildUrl read it back, so the
     * fragment must be created here.
     */
    public static CommonTaskFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("pageType", type);
        CommonTaskFragment fragment = new CommonTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 视图布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.LayoutId.mdtec_fragment_kkz, container, false);
        // getArguments() is assumed non-null, which holds only for fragments built by newInstance.
        pageType = getArguments().getInt("pageType");
        context = getContext();
        activity = getActivity();
        jumpHandler = new CpaWebModel(getActivity());
        initViews(rootView);
        // initData replaces the jumpHandler created above, so the JS interface added below
        // receives the instance from initData.
        initData();
        initWebListeners();
        webView.addJavascriptInterface(new MdJavaScriptInterface(activity, webView, null, jumpHandler), "midong");
        return rootView;
    }

    /**
     * Also called again by the newDetailPageClose command, which re-wires the views and reloads
     * the page.
     */
    private void initViews(View rootView) {
        webView = (WebView) rootView.findViewById(ResIds.Id.webview);

        refreshButton = (ImageView) rootView.findViewById(ResIds.Id.iv_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(ResIds.Id.progressBar1);
        setupWebView(webView, progressBar);

        // Without a network only a warning is shown and no page is requested.
        if (ScreenUtil.isNetworkUnavailable(context)) {
            showNetworkWarning();
        } else {
            webView.loadUrl(buildUrl());
        }

        final int maxW = ScreenUtil.getScreenWidth(getContext());
        // The bottom limit is the screen height minus 100 px.
        final int maxH = ScreenUtil.getScreenHeight(getContext()) - 100;
        refreshButton.setOnTouchListener(new View.OnTouchListener() {
            private int lastX;
            private int lastY;
            private int downX;
            private int downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // last* tracks the previous move point for deltas, while down* keeps the
                        // press point for the tap test.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP: {
                        // 使手指点击事件移动10px之内。都判断为点击事件，达到手指按上去有抖动的情况也可以相应点击事件。
                        float xOffset = Math.abs(event.getRawX() - downX);
                        float yOffset = Math.abs(event.getRawY() - downY);
                        float offset = 10;
                        // Total movement over 10 px on either axis counts as a drag; for example a
                        // 6 px by 3 px wobble reloads, while a 15 px horizontal move does not.
                        if (xOffset > offset || yOffset > offset) {
                            Log.e("hyw", ">10");
                        } else {
                            Log.e("hyw", "reload");
                            webView.reload();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Worked example: with a 120 px wide button at left 1000, dx 20 and maxW
                        // 1080, right would be 1140, so it is clamped to 1080 and left becomes
                        // 960.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        int left = view.getLeft() + dx;
                        int top = view.getTop() + dy;
                        int right = view.getRight() + dx;
                        int bottom = view.getBottom() + dy;
                        // 设置不能出界
                        if (left < 0) {
                            left = 0;
                            right = left + view.getWidth();
                        }
                        if (right > maxW) {
                            right = maxW;
                            left = right - view.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + view.getHeight();
                        }
                        if (bottom > maxH) {
                            bottom = maxH;
                            top = bottom - view.getHeight();
                        }
                        view.layout(left, top, right, bottom);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    }
                }
                // Returning true consumes every event, so taps are recognized only by the
                // ACTION_UP branch.
                return true;
            }
        });
    }

    /**
     * 设置浏览器
     */
    private void initWebListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                // Request-based loads are handled by the String overload below.
                return shouldOverrideUrlLoading(view, webResourceRequest.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("CommonTaskFragment", "shouldOverrideUrlLoading url:" + url);
                Uri uri = Uri.parse(url);
                try {
                    // getScheme() can return null, and the resulting exception falls through to
                    // the catch block below.
                    if (uri.getScheme().equals("mdtec")) {
                        if ("newDetailPageClose".equals(uri.getHost())) {
                            // The list page is loaded after initViews, so it replaces the task
                            // page that initViews had just started loading; clearing history first
                            // stops back navigation to the detail page.
                            listPageUrl = URLDecoder.decode(uri.getQueryParameter("listPageUrl"));
                            webView.clearHistory();
                            initViews(rootView);
                            initWebListeners();
                            webView.addJavascriptInterface(new MdJavaScriptInterface(activity, webView, null, jumpHandler), "midong");
                            webView.loadUrl(listPageUrl);
                        } else if (url.contains("jumpNewPage")) {
                            jumpHandler.openAsoWebView(url, uri);
                        } else if (url.contains("finishPage")) {
                            getActivity().finish();
                        } else if (url.contains("onBackHome")) {
                            handleBack();
                        } else if (url.contains("openMiniProgram")) {//调用微信小程序
                            MiniProgramUtil.openMiniProgram(url, context);
                        } else if ("capItemClick".equals(uri.getHost())) {
                            // On LOLLIPOP and newer, if the permission can be requested but is not
                            // granted, a tip screen is shown instead of handling the click.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                    AppUtils.canRequestPermission(activity) && !AppUtils.hasPermission(activity)) {
                                TipActivity2.start(activity, false);
                            } else {
                                jumpHandler.handleCpaClick(uri, url, webView);
                            }
                        }
                        // Every mdtec URL is consumed, even when no branch matches.
                        return true;

                    } else {
                        // This launch link is handed out as an intent, while m.q.qq.com pages are
                        // loaded inside this WebView.
                        if (url.contains("mqqapi://microapp/open?")) {
                            jumpHandler.openIntentUrl(url);
                            return true;
                        } else if (url.contains("m.q.qq.com")) {
                            webView.loadUrl(url);
                            return true;
                        }

                        // Non-http schemes go to an external handler; http and https URLs reach
                        // interceptDirectAd, which returns false so the WebView loads them itself.
                        if (!url.startsWith("http")) {
                            jumpHandler.openExternalUrl(url, webView);
                            return true;
                        } else {
                            return interceptDirectAd(view, url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CommonTaskFragment", "shouldOverrideUrlLoadingImpl Exception:" + e.getMessage());
                    // On any parsing or handling exception the URL still gets the deep-link
                    // fallback.
                    return interceptDirectAd(view, url);
                }
            }

        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Downloads are handed to a browsable activity; if none can take the URL the
                    // exception is only logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.d("hyw", "aso downloadListener startActivity Exception:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        // The callback is kept in a field so onDestroy can unregister it from the shared
        // TaskResultManager.
        TaskResultManager.getInstance(context).setTaskCallback(taskCallback = new TaskCallback() {

            @Override
            public void onSuccess(String url) {
                LogUtil.i("CommonTaskFragment", "doTaskSuccess");
                // The url is placed unquoted inside tb618Result(...), so it must already be a
                // valid JS expression; success and failure call the same page function.
                callH5Action(webView, "tb618Result(" + url + ")");
            }

            @Override
            public void onFail(String url) {
                LogUtil.i("CommonTaskFragment", "doTaskFail");
                callH5Action(webView, "tb618Result(" + url + ")");
            }
        });

    }

    /**
     * Resets the tip counter once per calendar day: on a new day it stores today's key and zeroes
     * the count in memory and in preferences, otherwise it restores the stored count.
     */
    private void initData() {
        jumpHandler = new CpaWebModel(activity);
        handler = new Handler();

        String today = dateFormat.format(new Date());
        if (!today.equals(PrefUtil.getInstance(context).getString(Constants.KEY_TIP_DATE))) {
            PrefUtil.getInstance(context).putString(Constants.KEY_TIP_DATE, today);
            TipActivity2.tipCount = 0;
            PrefUtil.getInstance(context).putInt(Constants.KEY_TIP_COUNT, 0);
        } else {
            TipActivity2.tipCount = PrefUtil.getInstance(context).getInt(Constants.KEY_TIP_COUNT);
        }
    }

    /**
     * Starts from the task URL with isFragment=1, then types 11 to 14 replace it with their own
     * URL; other types keep the task URL.
     */
    public String buildUrl() {
        int type = getArguments().getInt("pageType");
        String url = UrlBuilder.getTaskUrl(activity, type) + "&isFragment=1";
        LogUtil.d("CommonTaskFragment", " url:" + url);
        if (type == 13) {
            url = UrlBuilder.getMainUrl(activity) + "&isFragment=1";
        } else if (type == 11) {
            url = UrlBuilder.getMainUrlByContext(context) + "&isFragment=1";
        } else if (type == 12) {
            url = UrlBuilder.getExtraUrlByContext(activity);
            // For type 12 the isFragment suffix is left off only when the stored channel id equals
            // "419".
            if (!"419".equals(PrefUtil.getInstance(getContext()).getString(Constants.KEY_CHANNEL_ID))) {
                url += "&isFragment=1";
            }
        } else if (type == 14) {
            url = UrlBuilder.getExtraUrl(activity) + "&isFragment=1";
        }
        return url;
    }

    //拦截直达广告
    public boolean interceptDirectAd(WebView webView, String url) {
        // Non-http URLs are opened as deep links and consumed; the "http" prefix also matches
        // https, and those return false.
        if (!url.startsWith("http")) {
            // 直达广告
            AppUtils.openDeepLink(webView.getView().getContext(), url);
            LogUtil.i("CommonTaskFragment", "是直达广告，拦截");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before being destroyed.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
        // Nulled so that handleBack reports false after destruction.
        webView = null;

        // handler is created in initData, so this relies on onCreateView having run.
        handler.removeCallbacksAndMessages(null);
        if (visibleHandler != null) {
            visibleHandler.removeCallbacksAndMessages(null);
        }
        TaskResultManager.getInstance(context).removeTaskCallback(taskCallback);
    }

    /**
     * Returns true only when it navigated back in the WebView; false lets the caller handle back
     * itself when there is no history or no WebView.
     */
    public boolean handleBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次页面Resume刷新一次页面
        callH5Action(webView, "refreshPage()");
        try {
            callH5Action(webView, "refreshPage()");
            CpaInfo cpaInfo = CpaManager.getCurrent();
            if (cpaInfo != null && cpaInfo.isActivated()) {
                // The current CPA is replaced with an empty CpaInfo before the page is told, so
                // each activation is delivered once.
                CpaManager.setCurrent(context, new CpaInfo());
                callH5Action(webView, "receiveCPASuc(" + cpaInfo.getCallbackData() + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // refreshPage() is pushed on every visibility change, whether the page becomes visible or
        // hidden.
        callH5Action(webView, "refreshPage()");
        Log.e("hyw", "isVisibleToUser:" + isVisibleToUser + "     pageType:" + pageType);
        if (isVisibleToUser) {
            //两秒后根据页面类型执行对应操作。
            if (visibleHandler == null) {
                visibleHandler = new Handler();
            }
            // Two seconds after becoming visible, page type 4 posts an OpenPageEvent and type 2
            // reports a page show; repeated toggles each queue another runnable, and onDestroy
            // clears them.
            visibleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pageType == 4) {
                        EventDispatcher.post(new OpenPageEvent(getContext(), Constants.TASK_PAGE_KEY));
                    } else if (pageType == 2) {
                        UrlBuilder.reportPageShow(context, "fragment");
                    }
                }
            }, 2000);
        }
    }
}
