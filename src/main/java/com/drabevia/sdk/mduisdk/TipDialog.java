/*
 * Builds a plain alert dialog with a title, a message and one positive button wired to the
 * caller's listener; the caller still has to call show.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A notice with one button; a null listener just closes it. */
public class TipDialog extends AlertDialog {
    public TipDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener listener) {
        super(activity);
        setTitle(title);
        setMessage(msg);
        setButton(BUTTON_POSITIVE, "知道了", listener);
    }
}
