/*
 * Screens extend this class to share one lifecycle. onCreate picks the theme and orientation
 * before the window is built, onPostCreate registers for theme changes, and onDestroy unregisters
 * before subclasses release their resources. Every activity start made through this screen passes
 * through startActivityForResult, so a failed start becomes a callback instead of a crash.
 * dispatchTouchEvent watches each gesture's down and up to detect a swipe from the left edge,
 * which is honoured only while isScrollFinishEnable and setScrollEnable both allow it.
 */
package com.qihoo.browser.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.qihoo.browser.theme.ThemeChangeListener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.truefruit.browser.R;

/**
 * Base of the app's screens: follows the day/night theme (onThemeChanged is first called once the
 * subclass has made its views), keeps portrait when asked, knows whether it is resumed, reports a
 * start that found no activity, and closes on a swipe from the left edge.
 */
public class ActivityBase extends FragmentActivity implements ThemeChangeListener {
    private static final String TAG = "ActivityBase";

    /**
     * True from onResume until onPause.
     */
    private boolean mOnResumed;
    /**
     * The x position of a down inside the left edge band, or -1 when the current gesture did not
     * start there; mDownY holds the y position of that same down.
     */
    private float mDownX = -1;
    private float mDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // at night a screen of the app's theme takes its night theme: dark window, light texts
        if (ThemeModeManager.getInstance().isNightMode() && declaredTheme() == 0) setTheme(R.style.AppTheme_Night);
        super.onCreate(savedInstanceState);
        // Subclasses opt in by overriding isPortrait.
        if (isPortrait()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Paired with the removal in onDestroy. Registering here rather than in onCreate means any
        // first call finds the subclass's views already built.
        ThemeModeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOnResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOnResumed = false;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before onDestroyImpl, so no theme change reaches a screen that has started
        // releasing its resources.
        ThemeModeManager.removeListener(this);
        onDestroyImpl();
        super.onDestroy();
    }

    /** The theme the manifest gives this screen, 0 when it takes the app's. */
    private int declaredTheme() {
        try {
            // The theme field is 0 when the manifest declares none. A lookup failure also returns
            // 0, so the screen then counts as using the app theme.
            return getPackageManager().getActivityInfo(getComponentName(), 0).theme;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Subclasses release what they hold here. */
    protected void onDestroyImpl() { }

    public boolean isOnResumed() { return mOnResumed; }

    /** True: the screen stays in portrait. */
    protected boolean isPortrait() { return false; }

    @Override
    public void onThemeChanged(ThemeModel themeModel) {
        View statusBar = getStatusBarView();
        // Windows without a status bar background view are left as they are.
        if (statusBar != null) statusBarThemeChange(statusBar, true);
    }

    /** The view behind the status bar, null when the window has none. */
    public View getStatusBarView() {
        return getWindow().getDecorView().findViewById(android.R.id.statusBarBackground);
    }

    /** Colours the status bar for the current theme. */
    protected void statusBarThemeChange(View statusBarView, boolean needChangeBarColor) {
        // False leaves the bar colour untouched; subclasses can override this method to paint
        // their own colour.
        if (!needChangeBarColor) return;
        int color = ThemeModeManager.getInstance().isNightMode() ? 0xFF1B2433 : 0xFFF8F8F8;
        getWindow().setStatusBarColor(color);
    }

    public void changeFullScreen(boolean fullScreen) {
        if (fullScreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity reaches this method with request code -1, so both start paths are
        // covered, and plain starts report -1 to onActivityStartFail.
        try {
            super.startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException | SecurityException e) {
            onActivityStartFail(e, requestCode);
        }
    }

    /** A start (startActivity / startActivityForResult) found no activity. */
    public void onActivityStartFail(Exception e, int requestCode) {
        // The default only logs the failure; subclasses override this to tell the user.
        Log.w(TAG, "start failed, request " + requestCode, e);
    }

    /** True: a swipe to the right from the left edge closes the screen. */
    protected boolean isScrollFinishEnable() { return true; }

    /**
     * Set per screen through getScrollFrameLayout().setScrollEnable; it is checked together with
     * isScrollFinishEnable on every touch event.
     */
    private boolean mScrollEnable = true;

    /** The swipe-to-close frame (this screen): setScrollEnable(false) turns the swipe off. */
    public ActivityBase getScrollFrameLayout() { return this; }

    public void setScrollEnable(boolean enable) { mScrollEnable = enable; }

    /** The swipe to close was made. */
    public void onScrollFinished() { finish(); }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isScrollFinishEnable() && mScrollEnable) {
            // The edge band is twice the system edge slop, so it scales with screen density.
            int edge = ViewConfiguration.get(this).getScaledEdgeSlop() * 2;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A down outside the band stores -1, so the matching up can never close the
                    // screen.
                    mDownX = ev.getX() <= edge ? ev.getX() : -1;
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDownX >= 0) {
                        float dx = ev.getX() - mDownX;
                        float dy = Math.abs(ev.getY() - mDownY);
                        // Reset before the test so every gesture is judged only once, whether it
                        // closes the screen or not.
                        mDownX = -1;
                        // On a screen 1080 px wide the travel must exceed 360. A down at x 10 and
                        // an up at x 400 give dx 390, so the vertical drift must stay under 195.
                        if (dx > getResources().getDisplayMetrics().widthPixels / 3f && dy < dx / 2) {
                            onScrollFinished();
                            // Consuming the up keeps the views below from treating the swipe as a
                            // tap.
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
