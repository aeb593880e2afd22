/*
 * Builds a dialog whose only content is a single-line text field holding the given text. Callers
 * read the edited name back through getEditText and pass it on through EditTitleCallback.
 */
package com.qihoo.browser.dialog;

import android.content.Context;
import android.widget.EditText;

/** A dialog with one text field: the new name of a download. */
public class EditTitleDialog extends CustomDialog {
    public interface EditTitleCallback {
        /**
         * Receives the text as it stood in the field when the user confirmed.
         */
        void onConfirm(String title);
    }

    private final EditText editText;

    public EditTitleDialog(Context context, String text) {
        super(context);
        editText = new EditText(context);
        // A single line keeps the Enter key from adding a line break to the name.
        editText.setSingleLine(true);
        editText.setText(text);
        addContentView(editText);
    }

    public EditText getEditText() {
        return editText;
    }
}
