/*
 * Handles a tap on the "always ask" row of the dialog built by showRestoreDialog in
 * SettingWebBrowserActivity, so that exactly one of the three strategy rows stays ticked.
 */
package com.qihoo.browser.activity

import android.view.View
import com.qihoo.browser.ViewIds
import com.qihoo.browser.coffer.CheckBoxTickPreference
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.settings.BrowserSettings

internal class AskStrategyClickListener(private val preference: CheckBoxTickPreference, private val mode: Int,
                                        private val contentView: View,
                                        private val dialog: CustomDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Code 2 is the value restoreSummary shows as 总是询问 (always ask). It is stored before
        // dismiss(), so a dismiss listener that reads the setting sees the new code.
        BrowserSettings.setRestoreTabStrategy(2)
        preference.setChecked(true)
        contentView.findViewById<CheckBoxTickPreference>(ViewIds.strategy_open).setChecked(false)
        contentView.findViewById<CheckBoxTickPreference>(ViewIds.strategy_close).setChecked(false)
        dialog.dismiss()
    }
}
