/*
 * Lays out a spinner, a hidden icon and a message in one padded row. The spinner and the icon take
 * turns in the same place. Callers set the message, can swap the spinner for a result icon, and
 * can queue follow-up work with postDelayed, for example closing the dialog a moment after the
 * icon appears.
 */
package com.qihoo.browser.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.common.util.DisplayUtils;

/** A spinner with a message; setImageResource swaps the spinner for a result icon. */
public class ProgressDialog extends SlideDialog {
    private final LinearLayout mRoot;
    private final ProgressBar mSpinner;
    private final ImageView mIcon;
    private final TextView mMessage;

    public ProgressDialog(Context context) {
        super(context);
        mRoot = new LinearLayout(context);
        mRoot.setGravity(Gravity.CENTER_VERTICAL);
        // The same 20dp pad frames the whole row and separates the message from the spinner or
        // icon.
        int pad = DisplayUtils.dp2px(context, 20);
        mRoot.setPadding(pad, pad, pad, pad);
        mSpinner = new ProgressBar(context);
        mRoot.addView(mSpinner);
        mIcon = new ImageView(context);
        mIcon.setVisibility(View.GONE);
        mRoot.addView(mIcon);
        mMessage = new TextView(context);
        mMessage.setPadding(pad, 0, 0, 0);
        mRoot.addView(mMessage);
        setContentView(mRoot);
    }

    public void setUpdateMsg(int resId) { mMessage.setText(resId); }

    public void setUpdateMsg(String msg) { mMessage.setText(msg); }

    /** Shows the icon in place of the spinner. */
    public void setImageResource(int resId) {
        // Nothing in the class shows the spinner again, so the swap is one way for this dialog.
        mSpinner.setVisibility(View.GONE);
        mIcon.setImageResource(resId);
        mIcon.setVisibility(View.VISIBLE);
    }

    /** Stops the spinner's animation. */
    public void clearAnimation() {
        mSpinner.clearAnimation();
        // Switching off indeterminate mode stops the endless spin that clearing the animation
        // alone would leave running.
        mSpinner.setIndeterminate(false);
    }

    public boolean postDelayed(Runnable action, long delayMs) {
        // The action runs on the UI thread through the root view's queue. The result is false when
        // the action could not be queued.
        return mRoot.postDelayed(action, delayMs);
    }
}
