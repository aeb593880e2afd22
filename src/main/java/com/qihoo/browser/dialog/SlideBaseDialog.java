/*
 * Forms the base of the app's dialogs. It has no title bar, takes the night theme when night mode
 * is on, and puts every content view into one vertical container. A static map from tag to dialog
 * keeps showOnce from opening a second dialog under a tag that is already showing, and intercept
 * uses the same map to close a dialog on back. One base dismiss listener does the work on close:
 * it clears the tag entry, then calls the typed listeners, then the plain listener.
 * supportInputMethodAdjust reports input method changes from layout passes.
 */
package com.qihoo.browser.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's dialogs. Its content sits in a vertical LinearLayout. A dialog shown with
 * showOnce(tag) is not shown twice under one tag, and the back key of its activity closes it first
 * (intercept).
 */
public class SlideBaseDialog extends Dialog {
    /** Input method states handed to OnInputMethodStateListener. */
    public static final int INPUT_METHOD_SHOWN = 2;
    public static final int INPUT_METHOD_HIDDEN = 3;

    /**
     * Holds one entry per tag: the dialog that was last shown under it. An entry is removed only
     * when that same dialog is dismissed.
     */
    private static final Map<String, SlideBaseDialog> sShowing = new HashMap<>();

    /** A button of a dialog was tapped; which is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE... */
    public interface DialogClickListener {
        void onClick(SlideBaseDialog dialog, int which);
    }

    /** The callers' other names for DialogClickListener. */
    public interface OnDialogButtonClickListener extends DialogClickListener { }
    public interface OnButtonClickListener extends DialogClickListener { }

    public interface OnDialogDismissListener {
        void onDismiss(SlideBaseDialog dialog);
    }

    /** The callers' other name for OnDialogDismissListener. */
    public interface OnDismissListener extends OnDialogDismissListener { }

    public interface OnInputMethodStateListener {
        void onInputMethodStateChanged(SlideBaseDialog dialog, int state);
    }

    protected Context mContext;
    private final LinearLayout mContainer;
    private String mTag;
    private final List<OnDialogDismissListener> mDismissListeners = new ArrayList<>();
    private DialogInterface.OnDismissListener mPlainDismissListener;

    public SlideBaseDialog(Context context) {
        // at night the dialog takes the dark dialog theme, whatever screen it is shown over
        super(context, AppSettings.BrowserSettings.isNightMode() ? R.style.AppDialog_Night : 0);
        mContext = context;
        // The title feature has to be requested before content is added, so this comes before the
        // container is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // super is called directly because the overridden setContentView methods only fill this
        // container.
        super.setContentView(mContainer);
        // This listener stays for the dialog's whole life. The public setters only store listeners
        // for it to call, so the tag cleanup can never be replaced. The list is copied so a
        // listener can add another while the loop runs.
        super.setOnDismissListener(d -> {
            // The identity check keeps a dismissed dialog from removing a newer dialog that was
            // shown under the same tag.
            if (mTag != null && sShowing.get(mTag) == this) sShowing.remove(mTag);
            for (OnDialogDismissListener l : new ArrayList<>(mDismissListeners)) l.onDismiss(this);
            if (mPlainDismissListener != null) mPlainDismissListener.onDismiss(d);
        });
    }

    /** Night mode of the dialog's colours. */
    protected boolean isNightMode() {
        return AppSettings.BrowserSettings.isNightMode();
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    @Override
    public void setContentView(int layoutResID) {
        mContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, mContainer, true);
    }

    @Override
    public void setContentView(View view) {
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    /** Width available to the content: the container's, or the screen's before the first layout. */
    public int getContentWidth() {
        // For example, a 1080px container with 40px padding on each side leaves 1000px. Before the
        // first layout the width is 0, so the screen width is used.
        if (mContainer.getWidth() > 0) return mContainer.getWidth() - mContainer.getPaddingLeft() - mContainer.getPaddingRight();
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Replaces the previous plain listener. Typed listeners are added to a list instead.
        mPlainDismissListener = listener;
    }

    public void setOnDismissListener(OnDialogDismissListener listener) {
        if (listener != null) mDismissListeners.add(listener);
    }

    /** Shows the dialog unless one with the same tag is already showing. */
    public void showOnce(String tag) {
        SlideBaseDialog current = sShowing.get(tag);
        // A stale entry whose dialog has closed does not block the new dialog, which takes the tag
        // over.
        if (current != null && current.isShowing()) return;
        mTag = tag;
        sShowing.put(tag, this);
        show();
    }

    /** Same as showOnce(tag); the anchor is the screen area the dialog is shown over. */
    public void showOnce(String tag, View anchor) {
        showOnce(tag);
    }

    public void dismiss(boolean animate) {
        dismiss();
    }

    public static boolean isShowing(String tag) {
        SlideBaseDialog dialog = sShowing.get(tag);
        return dialog != null && dialog.isShowing();
    }

    /** Closes the open tagged dialog of the activity, if any; true when the back press was taken. */
    public static boolean intercept(Activity activity) {
        // The loop runs over a copy because dismiss removes the dialog's entry from the map
        // through the dismiss listener. Only the first showing dialog of the activity is closed
        // per call.
        for (SlideBaseDialog dialog : new ArrayList<>(sShowing.values())) {
            if (dialog.isShowing() && activityOf(dialog.mContext) == activity) {
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }

    private static Activity activityOf(Context context) {
        // Walks down the wrapper chain to the first Activity. A context without an activity in its
        // chain gives null, which matches no activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Resizes the dialog for the input method and tells the listener when it shows (2) or hides (3). */
    public void supportInputMethodAdjust(View root, OnInputMethodStateListener listener) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, which is neither state, so the first layout always reports one.
            private int mState;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screen = root.getRootView().getHeight();
                // The input method counts as shown when it covers more than a quarter of the root
                // height. For example, with a root height of 2000 and a visible bottom of 1200,
                // 800 exceeds 500 and the state is shown. A visible bottom of 1950 leaves 50, so
                // the state is hidden.
                int state = screen - visible.bottom > screen / 4 ? INPUT_METHOD_SHOWN : INPUT_METHOD_HIDDEN;
                // Only a change of state is reported, not every layout pass.
                if (state != mState) {
                    mState = state;
                    listener.onInputMethodStateChanged(SlideBaseDialog.this, state);
                }
            }
        });
    }
}
