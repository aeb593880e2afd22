/*
 * Keeps at most one loading dialog at a time in a static field. showDialog creates and shows a
 * dialog only when none is held, and dismissDialog closes and forgets it. Cancel and dismiss
 * listeners clear the field only if it still refers to the dialog that fired, so an older dialog's
 * callback cannot drop a newer one.
 */
package com.qihoo.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.truefruit.browser.R;

public class LoadingDialogHelper {
    private static Dialog sharedDialog;

    public static synchronized void showDialog(final Context context, final boolean cancelable,
                                               final DialogInterface.OnCancelListener cancelListener) {
        // A second call while a dialog is held does nothing, and its cancelListener is ignored.
        if (sharedDialog == null) {
            try {
                sharedDialog = createDialog(context, cancelable);
                // A cancel listener is set only for cancelable dialogs; it calls the caller's
                // listener first, then clears the field.
                if (cancelable) {
                    sharedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (cancelListener != null) {
                                cancelListener.onCancel(dialogInterface);
                            }
                            if (sharedDialog == dialogInterface) {
                                sharedDialog = null;
                            }
                        }
                    });
                }
                sharedDialog.show();
                // Set after show(). It covers dismissals from any path, including a cancel, which
                // also dismisses.
                sharedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (sharedDialog == dialog) {
                            sharedDialog = null;
                        }
                    }
                });
            } catch (Exception e) {
                // Not shown: cleared, so a later showDialog builds a new one.
                sharedDialog = null;
            }
        }
    }

    public static synchronized void dismissDialog() {
        if (sharedDialog != null) {
            if (sharedDialog.isShowing()) {
                try {
                    sharedDialog.dismiss();
                } catch (Exception e) {
                }
            }
            // Cleared even when the dialog was not showing or dismiss threw, so the next
            // showDialog builds a fresh dialog.
            sharedDialog = null;
        }
    }

    /**
     * Builds an unshown dialog with the loading layout; being public, it lets callers get a dialog
     * outside the shared slot.
     */
    public static Dialog createDialog(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.aw);
        View v = LayoutInflater.from(context).inflate(R.layout.me, null);
        dialog.setContentView(v);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
