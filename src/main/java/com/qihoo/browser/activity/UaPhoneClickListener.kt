package com.qihoo.browser.activity

import android.view.View
import com.qihoo.browser.ViewIds
import com.qihoo.browser.coffer.CheckBoxTickPreference
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.settings.BrowserSettings

/** Chooses the phone user agent: stores "phone", ticks its row only, and closes the dialog. */
internal class UaPhoneClickListener(private val preference: CheckBoxTickPreference, private val activity: SettingWebBrowserActivity,
                                    private val contentView: View, private val dialog: CustomDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        BrowserSettings.setUserAgent("phone")
        preference.setChecked(true)
        contentView.findViewById<CheckBoxTickPreference>(ViewIds.ua_pc).setChecked(false)
        contentView.findViewById<CheckBoxTickPreference>(ViewIds.ua_user).setChecked(false)
        dialog.dismiss()
    }
}

/** Chooses the PC user agent (string a6h): stores it, ticks its row only, and closes the dialog. */
internal class UaPcClickListener(private val preference: CheckBoxTickPreference, private val contentView: View,
                                 private val dialog: CustomDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        BrowserSettings.setUserAgent(contentView.resources.getString(com.truefruit.browser.R.string.a6h))
        preference.setChecked(true)
        contentView.findViewById<CheckBoxTickPreference>(ViewIds.ua_phone).setChecked(false)
        contentView.findViewById<CheckBoxTickPreference>(ViewIds.ua_user).setChecked(false)
        dialog.dismiss()
    }
}
