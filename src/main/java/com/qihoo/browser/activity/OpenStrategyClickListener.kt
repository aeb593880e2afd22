/*
 * Handles a tap on the "open" row of the restore-tabs dialog in the same way as the ask and close
 * listeners, using strategy code 1, which restoreSummary shows as 打开 (open).
 */
package com.qihoo.browser.activity

import android.view.View
import com.qihoo.browser.ViewIds
import com.qihoo.browser.coffer.CheckBoxTickPreference
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.settings.BrowserSettings

internal class OpenStrategyClickListener(private val preference : CheckBoxTickPreference, private val mode : Int,
private val contentView : View,
private val dialog : CustomDialog) : View.OnClickListener{
    override fun onClick(v : View?){
        BrowserSettings.setRestoreTabStrategy(1)
        preference.setChecked(true)
        // The sibling rows are looked up through contentView, so both IDs must exist in the
        // inflated dialog layout.
        contentView.findViewById<CheckBoxTickPreference>(ViewIds.strategy_ask).setChecked(false)
        contentView.findViewById<CheckBoxTickPreference>(ViewIds.strategy_close).setChecked(false)
        dialog.dismiss()
    }
}
