/*
 * Hosts a single browser Tab that loads one URL passed in the launching Intent, with an optional
 * title bar, a progress bar and a loading label. onCreate reads the intent extras through
 * overridable getters, builds the Tab with its helper extensions, hides the WebView, starts the
 * load, then installs client subclasses that route page events to protected hooks. A page can
 * recolour the status bar through a console message, which sets titleBarColor for
 * statusBarThemeChange to apply. Lifecycle calls are forwarded to the Tab, and back presses step
 * through the Tab's history before the activity finishes.
 */
package com.qihoo.browser.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.browser.browser.helper.BrowserExitHelper;
import com.qihoo.browser.browser.helper.TabWebViewHelper;
import com.qihoo.browser.browser.locationbar.UrlProgressBar;
import com.qihoo.browser.browser.tab.CustomWebView;
import com.qihoo.browser.browser.tab.Tab;
import com.qihoo.browser.browser.tab.TabWebChromeClient;
import com.qihoo.browser.browser.tab.TabWebViewClient;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.util.ActivityHelper;
import com.qihoo.browser.util.IntentUtils;
import com.qihoo.browser.util.SystemInfo;
import com.qihoo.webkit.WebResourceError;
import com.qihoo.webkit.WebResourceRequest;
import com.qihoo.webkit.WebView;
import com.qihoo.webkit.extension.QwSdkManager;
import com.qihoo.webkit.extension.WebSettingsExtension;
import com.truefruit.browser.R;

public class SingleTabActivity extends ActivityBase implements View.OnClickListener {
    private TextView backButton;
    private TextView loadingText;
    private TextView titleView;

    private UrlProgressBar progressBar;

    private ViewGroup contentContainer;

    private Tab tab = null;
    private String titleBarColor;
    protected String url = null;
    private String title = null;
    private boolean showTitle = true;

    private BrowserExitHelper lifecycleHelper = null;

    private TabWebChromeClient chromeClient;
    private TabWebViewClient webViewClient;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The lock happens before setContentView; the extra defaults to false, so without it the
        // orientation is not locked here.
        if (IntentUtils.getBooleanExtra(intent, "SCREEN_ORIENTATION_PORTRAIT", false)) {
            ActivityHelper.lockPortraitOrientation(this);
        }
        setContentView(R.layout.c0);

        // url and title fall back to an empty string and showTitle to true; titleBarColor stays
        // null when its extra is absent.
        url = getExtraUrl();
        title = getExtraTitle();
        showTitle = shouldShowTitle();
        titleBarColor = getTitleBarColor();

        //title
        View topTitle = findViewById(R.id.title_bar);
        titleView = (TextView) topTitle.findViewById(R.id.title);
        backButton = (TextView) topTitle.findViewById(R.id.gl);

        titleView.setText(title);

        contentContainer = (ViewGroup) findViewById(R.id.content);

        progressBar = (UrlProgressBar) findViewById(R.id.q6);
        loadingText = (TextView) findViewById(R.id.q7);
        loadingText.setTextColor(ThemeModeManager.getInstance().isNightMode() ? getResources().getColor(R.color.gt) : getResources().getColor(R.color.gs));
        backButton.setOnClickListener(this);

        if (!showTitle) {
            // Without a title bar the progress bar moves to the top of the layout
            ViewGroup progressContainer = (ViewGroup) progressBar.getParent();
            progressContainer.removeView(progressBar);
            progressContainer.setVisibility(View.GONE);

            LinearLayout topContainer = (LinearLayout) findViewById(R.id.q5);
            // Inserted at index 0 of the top container with a height of 2 * density pixels, i.e.
            // 2dp; at density 3.0 the cast gives 6 px.
            topContainer.addView(progressBar, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * SystemInfo.getDensity())));
        }

        tab = Tab.create(this);
        // The helper is kept in a field because finish() asks it whether to intercept and
        // onDestroy releases it.
        lifecycleHelper = new BrowserExitHelper(tab, this);
        tab.addExtension(lifecycleHelper);
        tab.addExtension(new TabWebViewHelper(tab, this));
        CustomWebView webView = tab.getWebView();
        // Multiple windows are turned off and the page cache disabled before the WebView is
        // attached to the container.
        webView.getSettings().setSupportMultipleWindows(false);
        WebSettingsExtension.get(webView.getSettings()).setPageCacheEnabled(false);
        contentContainer.addView(webView);

        // Shown once the page has finished loading
        webView.setVisibility(View.INVISIBLE);

        // Extra settings are applied only when the system WebView is in use and the title equals
        // one string resource; the isEmpty check keeps an empty title from ever matching.
        if (QwSdkManager.useSystemWebView() && !TextUtils.isEmpty(title) && title.equals(getString(R.string.ab_))) {
            tab.configureSettings(tab.getWebView().getSettings());
        }
        tab.loadUrl(url);

        // Both onReceivedError overloads are empty, so the base client's error handling does not
        // run for this tab.
        webViewClient = new TabWebViewClient(this, tab) {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onPageLoadStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                onPageLoadFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The hook only observes the URL; the return value still comes from the base
                // client.
                onUrlOverride(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        chromeClient = new TabWebChromeClient(this, tab) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onProgressUpdated(view, newProgress);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber,
                                         String sourceID) {
                // A message that handleConsoleMessage consumes is not passed to the base client;
                // all others are.
                boolean isHandle = handleConsoleMessage(message, lineNumber, sourceID);
                if (!isHandle) {
                    super.onConsoleMessage(message, lineNumber, sourceID);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        };

        tab.getWebView().setWebViewClient(webViewClient);
        tab.getWebView().setWebChromeClient(chromeClient);
    }

    protected String getExtraTitle() {
        String title = IntentUtils.getStringExtra(getIntent(), "extra_title");
        if (title != null) {
            return title;
        }
        return "";
    }

    protected String getExtraUrl() {
        String url = IntentUtils.getStringExtra(getIntent(), "extra_url");
        if (url != null) {
            return url;
        }
        return "";
    }

    protected boolean shouldShowTitle() {
        return IntentUtils.getBooleanExtra(getIntent(), "extra_show_title", true);
    }

    protected String getTitleBarColor() {
        return IntentUtils.getStringExtra(getIntent(), "extra_show_title_bar_color");
    }

    protected Tab getTab() {
        return tab;
    }

    protected void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        // Each page start resets progress to 1 and sets the loading string on the label.
        progressBar.setProgress(1);
        loadingText.setText(getResources().getString(R.string.afp));
    }

    protected void onPageLoadFinished(WebView view, String url) {
        progressBar.setProgress(100);
        loadingText.setVisibility(View.GONE);
        // Reveals the WebView hidden in onCreate and hides the label; later page starts change the
        // label's text but do not make it visible again.
        tab.getWebView().setVisibility(View.VISIBLE);
    }

    protected void onProgressUpdated(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
    }

    /**
     * Pages set the status bar color with a console message of the form "$setTitleBarColor:&lt;color&gt;".
     *
     * @return true if the message was consumed
     */
    protected boolean handleConsoleMessage(String message, int lineNumber, String sourceID) {
        // Example: "$setTitleBarColor:#FF3366" leaves "#FF3366" and repaints the status bar, while
        // "$setTitleBarColor:" alone leaves an empty string, so nothing changes but the message is
        // still consumed and true is returned.
        if (message.startsWith("$setTitleBarColor:")) {
            message = message.replace("$setTitleBarColor:", "");
            if (!TextUtils.isEmpty(message)) {
                titleBarColor = message;
                if (getStatusBarView() != null) {
                    statusBarThemeChange(getStatusBarView(), true);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void statusBarThemeChange(@NonNull View statusBarView, boolean needChangeBarColor) {
        // The parameter is annotated @NonNull, yet a null is still checked here and ignored.
        if (statusBarView == null) {
            return;
        }
        // Without a page colour the base class's theme colouring applies.
        if (TextUtils.isEmpty(titleBarColor)) {
            super.statusBarThemeChange(statusBarView, needChangeBarColor);
        } else {
            // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a known color name; a page's
            // colour it cannot parse is ignored and the theme's colour stays.
            int color;
            try {
                color = Color.parseColor(titleBarColor);
            } catch (IllegalArgumentException e) {
                super.statusBarThemeChange(statusBarView, needChangeBarColor);
                return;
            }
            statusBarView.setBackgroundColor(color);
            // In night mode the page colour is drawn at 0.46 alpha; in day mode alpha is reset to
            // 1 so an earlier night-mode value does not remain.
            if (ThemeModeManager.getInstance().isNightMode()) {
                statusBarView.setAlpha(0.46f);
            } else {
                statusBarView.setAlpha(1f);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tab != null) {
            tab.onResume();
        }
    }

    @Override
    public void finish() {
        // The helper can veto closing, in which case the activity stays open; with no helper yet,
        // finish proceeds normally.
        if (lifecycleHelper == null || !lifecycleHelper.interceptFinish(this)) {
            super.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tab != null) {
            tab.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tab and helper are null-checked, while the two clients are used directly; they are
        // assigned near the end of onCreate.
        if (tab != null) {
            tab.destroy(true);
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.release(this);
        }

        chromeClient.destroy();

        webViewClient.destroy();
    }

    @Override
    public void onBackPressed() {
        // An open slide dialog takes the press first, then the Tab's history; only with no history
        // left does the activity finish, which the helper may still intercept.
        if (SlideBaseDialog.intercept(this)) {
            return;
        }
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
        } else {
            finish();
        }
    }

    public void onClick(View view) {
        // Only the back button is registered with this listener in onCreate, and it acts like the
        // system back key.
        if (view.getId() == backButton.getId()) {
            onBackPressed();
        }
    }

    public void setTitleVisible(boolean visible) {
        // Only the back button is toggled, not the title text; the null check covers calls made
        // before onCreate has found the view.
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean isPortrait() {
        // Fixed to true here; subclasses may override it.
        return true;
    }

    /**
     * Empty hook called from shouldOverrideUrlLoading with each URL; a subclass can override it to
     * observe navigation without changing the base client's decision.
     */
    protected void onUrlOverride(String url) {

    }
}
