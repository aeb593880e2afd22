/*
 * Shows an InputLayout in a fragment dialog, with its title, first text and maximum length read
 * from the fragment arguments. Confirm and cancel are reported to one InputLayout.InputListener.
 * Confirm only reports the text and leaves the dialog open, so the listener can call setLoading
 * and dismiss the dialog itself. Cancel reports and then dismisses. Every way of closing ends in
 * onInputDismiss.
 */
package com.qihoo.browser.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.browser.coffer.InputLayout;

/** Asks for a text (its title, first content and maximum length in the arguments); confirming hands it to the listener. */
public class InputDialog extends DialogFragment {
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MAX_LENGTH = "max_length";
    private InputLayout.InputListener listener;
    private InputLayout layout;

    public void setInputListener(InputLayout.InputListener listener) {
        this.listener = listener;
    }

    /** While loading, the text can't be confirmed again. */
    public void setLoading(boolean loading) {
        // The layout only exists after onCreateView, so a call made before it has no effect.
        if (layout != null) layout.confirm.setEnabled(!loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the title and content are null and the maximum length is 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        layout = new InputLayout(getContext(), args.getString(KEY_TITLE), args.getString(KEY_CONTENT), args.getInt(KEY_MAX_LENGTH));
        layout.confirm.setOnClickListener(v -> {
            if (listener != null) listener.onInputConfirm(layout.edit.getText().toString());
        });
        layout.cancel.setOnClickListener(v -> {
            if (listener != null) listener.onInputCancel();
            // The dismiss also reaches onDismiss below, so a cancel reports onInputCancel and then
            // onInputDismiss.
            dismiss();
        });
        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onInputDismiss();
    }
}
