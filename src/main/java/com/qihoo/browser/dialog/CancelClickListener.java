/*
 * Dialog button handler that cancels the dialog, whichever button was clicked.
 */
package com.qihoo.browser.dialog;

public class CancelClickListener implements SlideBaseDialog.OnDialogButtonClickListener {
    @Override
    public void onClick(SlideBaseDialog dialog, int which) {
        dialog.cancel();
    }
}
