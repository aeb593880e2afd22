/*
 * Builds a vertical stack: a title, an EditText filled with the given content, then confirm and
 * cancel buttons. The field and buttons are public, so the owner attaches its own handlers and
 * reads the text. InputListener names the callbacks such an owner reports: confirm with the text,
 * dismiss, cancel and back press.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.truefruit.browser.R;

/** A titled text field with confirm and cancel buttons; its listener hears the text confirmed. */
public class InputLayout extends LinearLayout {
    public interface InputListener {
        void onInputConfirm(String message);

        void onInputDismiss();

        boolean onBackPressed();

        void onInputCancel();
    }

    public final EditText edit;
    public final Button confirm;
    public final Button cancel;

    public InputLayout(Context context, String title, String content, int maxLength) {
        super(context);
        setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        edit = new EditText(context);
        // The fixed ids let the owner find the field and the confirm button with findViewById.
        edit.setId(R.id.input_edit);
        // A maxLength of 0 or less leaves the length open. The filter is set before the text, so
        // content longer than maxLength is cut to fit.
        if (maxLength > 0) edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edit.setText(content);
        confirm = new Button(context);
        confirm.setId(R.id.input_confirm);
        confirm.setText(R.string.a3y);
        cancel = new Button(context);
        cancel.setText(R.string.dz);
        addView(titleView);
        addView(edit);
        addView(confirm);
        addView(cancel);
    }
}
