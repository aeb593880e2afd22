/*
 * Hosts the suspend view from SuspendViewManager in a full-screen, transparent activity. onCreate
 * detaches the view from its current parent view group or window and places it top-centred in a
 * plain FrameLayout. It then schedules the view's dismissal after 20 seconds and finishes when the
 * view reports it is done. A touch on the background, any key event, or the activity stopping also
 * finishes it, and finish dismisses the view when there is one. If no view is available, it opens
 * BrowserActivity and closes.
 */
package com.qihoo.browser.pullalive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo.browpf.annotation.NotCountAlive;
import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.activity.ActivityBase;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.common.base.statusbar.StatusBarUtils;

import org.jetbrains.annotations.NotNull;

@NotCountAlive
public class RemindNewsActivity extends ActivityBase{
    private RemindNewsSuspendView suspendView = null ;
    /**
     * Starts at -1 and is set to 1 once a suspend view is hosted; a missing view returns before
     * that.
     */
    public static int launchState = -1 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(params);
        setContentView(frameLayout);
        setupStatusBar();
        suspendView = SuspendViewManager.getInstance().getSuspendView() ;
        if (suspendView == null) {
            startActivity(new Intent(this, BrowserActivity.class));
            finish();
            return ;
        } else {
            if (suspendView.getParent() != null) {
                ViewParent parent = suspendView.getParent();
                // A view added straight to a window has a non-ViewGroup parent, so it is removed
                // through the window manager; failures there are swallowed so onCreate carries on.
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(suspendView);
                } else {
                    WindowManager windowManager = getWindowManager() ;
                    try {
                        windowManager.removeView(suspendView);
                    } catch (Exception e) {

                    }
                }

            }
        }
        launchState = 1 ;
        // 20000 ms, so the view closes itself after 20 seconds if nothing else does.
        suspendView.dismissDelayed(20000L);
        // Both callbacks only close the activity; the flags passed in are not used.
        suspendView.setOnActivityListener(new RemindNewsSuspendView.ActivityListener() {
            @Override
            public void onActivityFinish(boolean clicked, boolean clickedError) {
                finish();
            }

            @Override
            public void onActivityFinish() {
                finish();
            }
        });
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.TOP| Gravity.CENTER_HORIZONTAL ;
        frameLayout.addView(suspendView, lParams);
        // Gets only touches that the suspend view did not consume, so a DOWN anywhere else closes
        // the activity; returning false leaves the event unhandled.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RemindNewsActivity.this.finish();
                }
                return false;
            }
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (StatusBarUtils.isSupported()) {
            StatusBarUtils.applyStatusBarMode(this, true);
        }
    }

    @Override
    protected boolean isScrollFinishEnable() {
        return false;
    }

    @Override
    public void onThemeChanged(@NotNull ThemeModel themeModel) {
        // Ignores the model and reapplies the platform's translucent, untitled fullscreen theme.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (suspendView != null) {
            suspendView.dismiss(false, true);
        }
        overridePendingTransition(0, 0);
    }

    private boolean resumeHandled = false ;
    /**
     * The guard reports onSuspendViewShown once per activity instance despite repeated resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!resumeHandled) {
            SuspendViewManager.getInstance().onSuspendViewShown();
            resumeHandled = true ;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        finish();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupStatusBar() {
        // Strictly above Lollipop: transparent status and navigation bars with content laid out
        // behind them. Older versions fall back to the translucent flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status is cleared because the status bar colour set below only takes
            // effect without that flag and with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView() ;
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            //设置底部虚拟按键
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().clearFlags(2009);
        }
    }
}
