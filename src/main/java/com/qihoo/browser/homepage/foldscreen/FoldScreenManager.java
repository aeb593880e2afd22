/*
 * Manages one float view over the browser activity's content frame. Tapping it flips the browser's
 * expanded-screen state. The static field makes sure there is never more than one such view and
 * lets hideFloatView remove it.
 */
package com.qihoo.browser.homepage.foldscreen;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.browser.AppContext;

/** The fold-screen float view: a small switch shown over the browser that expands or folds its pages. */
public class FoldScreenManager {
    private static View sFloatView;

    /** Shows the float view over the browser, offset y pixels from the bottom. */
    public static void showFloatView(int y) {
        Activity activity = AppContext.getBrowserActivity();
        // Does nothing when there is no browser activity or a float view is already up, so
        // repeated calls never stack views.
        if (activity == null || sFloatView != null) return;
        TextView view = new TextView(activity);
        view.setText("⇔");
        // Reads the current state at each tap and passes its opposite, so every tap toggles
        // between expanded and folded.
        view.setOnClickListener(v -> AppContext.getBrowserActivity().getHomeRootView().getTabPageFlipper()
                .onExpandScreenChanged(!AppContext.isExpandScreen(), true));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        // The view sits in the bottom end corner of the content frame, raised y pixels above the
        // bottom.
        params.bottomMargin = y;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        sFloatView = view;
    }

    public static void hideFloatView() {
        if (sFloatView == null) return;
        ((ViewGroup) sFloatView.getParent()).removeView(sFloatView);
        // Clearing the field lets a later showFloatView add a fresh view.
        sFloatView = null;
    }
}
