/*
 * Confirm-button listener that calls PushAliveManager.updatePushState with the negation of the
 * stored open-push setting, then dismisses the dialog it was built with.
 */
package com.qihoo.browser.activity

import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.pullalive.PushAliveManager
import com.qihoo.browser.settings.AppSettings

internal class PushToggleConfirmListener(private val dialog: CustomDialog) : SlideBaseDialog.OnDialogButtonClickListener {
    override fun onClick(slideDialog: SlideBaseDialog?, which: Int) {
        PushAliveManager.updatePushState(!AppSettings.BrowserSettings.isOpenPush())
        dialog.dismiss()
    }
}
