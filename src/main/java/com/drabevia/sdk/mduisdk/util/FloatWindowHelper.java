/*
 * Keeps one process-wide helper that adds a translucent reward label to the top-right corner. At
 * each show it picks the window type and window manager from the overlay permission. dismiss
 * removes the label through the same manager that added it.
 */
package com.drabevia.sdk.mduisdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/** The floating window showing a task's reward: over other apps with the overlay permission, else over this app. */
public class FloatWindowHelper {
    /**
     * Shared singleton; getInstance rebinds it to the latest caller's activity, so show uses
     * whichever activity asked last.
     */
    private static FloatWindowHelper instance;
    private Activity activity;
    /**
     * Remembered so that dismiss removes the view from the manager that added it; the
     * application-level and activity-level managers are not interchangeable.
     */
    private WindowManager windowManager;
    private TextView view;

    public static FloatWindowHelper getInstance(Activity activity) {
        if (instance == null) instance = new FloatWindowHelper();
        instance.activity = activity;
        return instance;
    }

    public void show(String price, String priceExdw, String price2, String pkg) {
        boolean overlay = AppUtils.hasFloatWindowPermission(activity);
        windowManager = overlay ? (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)
                : activity.getWindowManager();
        view = new TextView(activity);
        view.setBackgroundColor(Color.parseColor("#CC000000"));
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 12, 24, 12);
        // Adds " + price2" only when price2 is non-empty. For example, price "3", priceExdw "x"
        // and a null price2 end the text with "3x".
        view.setText("试玩 " + pkg + " 得 " + price + priceExdw + (price2 == null || price2.isEmpty() ? "" : " + " + price2));
        // The overlay type draws above other apps; the application type stays inside the
        // activity's window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, overlay ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
        windowManager.addView(view, lp);
    }

    public void dismiss() {
        if (view != null) {
            try {
                // Errors, such as the view already being gone, are logged. view is cleared either
                // way, so a second dismiss does nothing.
                windowManager.removeView(view);
            } catch (Exception e) {
                LogUtil.error("FloatWindowHelper", "dismiss: " + e);
            }
            view = null;
        }
    }
}
