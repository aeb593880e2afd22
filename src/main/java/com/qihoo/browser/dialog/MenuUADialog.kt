/*
 * Shows a dialog for choosing the browser user agent: fixed mobile and desktop radio buttons, plus
 * one radio option per saved custom entry from BottomBarUaHelper. The constructor reads the stored
 * setting to pre-check a choice, builds the options with addUaOption, and wires the buttons.
 * Tapping a custom option only records its index in checkedIndex. The OK handler then writes the
 * result: mobile and desktop win over any custom pick. A custom pick is saved only when an index
 * was recorded.
 */
package com.qihoo.browser.dialog

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.qihoo.browser.ViewIds
import com.qihoo.browser.activity.SettingUserUAActivity
import com.qihoo.browser.browser.bottombar.BottomBarUaHelper
import com.qihoo.browser.coffer.ScrollViewMax
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.common.base.log.Logger
import com.qihoo.common.util.DisplayUtils
import com.truefruit.browser.R

class MenuUADialog constructor(context: Context) : CustomDialog(context) {
    /**
     * Name of the stored custom user agent, filled only when neither mobile nor desktop mode is
     * active. addUaOption pre-checks the option whose title equals it.
     */
    private var currentUa = ""
    /**
     * Index into items of the custom option the user tapped in this dialog, or -1 if none. A
     * pre-checked option does not set it, so pressing OK without a tap ends in the logging branch.
     */
    private var checkedIndex = -1
    private var items: List<BottomBarUaHelper.UaItem>? = null

    init {
        addContentView(R.layout.d5)
        resetVerticalMargin(DisplayUtils.dp(context, 4.0f), DisplayUtils.dp(context, 8.0f))
        // Caps the scrollable option area at 200dp so a long list of custom entries scrolls
        // instead of growing the dialog.
        findViewById<ScrollViewMax>(ViewIds.Id.menu_ua_dialog).setMaxHeight(DisplayUtils.dp(context, 200.0f))
        setTitle(R.string.w3)
        items = BottomBarUaHelper.loadItems()
        if (AppSettings.BrowserSettings.getUserAgent() == "phone") {
            (findViewById<View>(ViewIds.Id.dialog_ua_mobile) as RadioButton).isChecked = true
        } else if (context.resources.getString(R.string.a6h) == AppSettings.BrowserSettings.getUserAgent()) {
            (findViewById<View>(ViewIds.Id.dialog_ua_pc) as RadioButton).isChecked = true
        } else {
            currentUa = AppSettings.BrowserSettings.getCustomUa()
        }
        setTheme(findViewById<View>(ViewIds.Id.dialog_ua_mobile) as RadioButton)
        setTheme(findViewById<View>(ViewIds.Id.dialog_ua_pc) as RadioButton)
        // A null or empty list still gets a single placeholder option with tag 0 and a default
        // title. Tapping it leads to the settings screen instead of selecting anything.
        val list = items
        if (list != null) {
            if (list.isNotEmpty()) {
                for (i in 0 until list.size) {
                    addUaOption(list[i], i)
                }
            } else {
                addUaOption(null, 0)
            }
        } else {
            addUaOption(null, 0)
        }
        setPositiveButton(R.string.a3y, object : SlideBaseDialog.DialogClickListener {
            override fun onClick(dialog: SlideBaseDialog, btn: Int) {
                // Dismisses before saving, so the dialog closes even when nothing is written.
                this@MenuUADialog.dismiss()
                if ((findViewById<View>(ViewIds.Id.dialog_ua_mobile) as RadioButton).isChecked) {
                    val ua = context.resources.getString(R.string.a6i)
                    AppSettings.BrowserSettings.setUserAgent(ua)
                    return
                }
                if ((findViewById<View>(ViewIds.Id.dialog_ua_pc) as RadioButton).isChecked) {
                    val ua = context.resources.getString(R.string.a6h)
                    AppSettings.BrowserSettings.setUserAgent(ua)
                    return
                }
                // checkedIndex is a position in the same items list the options were built from,
                // so it indexes items directly.
                if (checkedIndex != -1) {
                    items?.let {
                        it[checkedIndex]?.value?.let { value -> AppSettings.BrowserSettings.setUaValue(value) }
                    }
                    items?.let {
                        it[checkedIndex]?.title?.let { title -> AppSettings.BrowserSettings.setUaName(title) }
                    }
                    if (items != null && items!!.size > 0) {
                        // Clears every entry's checked flag before setting the chosen one, so
                        // exactly one saved entry is marked when saveItems persists the list.
                        items!!.indices.forEach { i -> items!![i].setChecked(false) }
                        items!![checkedIndex].setChecked(true)
                    }
                    // Switch to the user-defined UA mode unless it is already active
                    if (!BottomBarUaHelper.isUserUa(AppSettings.BrowserSettings.getUserAgent())) {
                        if (BottomBarUaHelper.isOnline()) {
                            AppSettings.BrowserSettings.setUserAgent(context.getString(R.string.a6k))
                        } else {
                            AppSettings.BrowserSettings.setUserAgent(context.getString(R.string.a6j))
                        }
                    }
                    BottomBarUaHelper.saveItems(items)
                } else {
                    Logger.d("dev", "error")
                }
            }
        })
        setNegativeButton(R.string.dz, object : SlideBaseDialog.DialogClickListener {
            override fun onClick(dialog: SlideBaseDialog, btn: Int) {
                this@MenuUADialog.dismiss()
            }
        })
    }

    private fun addUaOption(ua: BottomBarUaHelper.UaItem?, tag: Int) {
        // On API 19 and below, no custom options or placeholder are added, so only the mobile and
        // desktop buttons appear.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) return
        val button = RadioButton(
                ContextThemeWrapper(context, R.style.q8),
                null,
                R.style.q8)
        val lp = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val title = ua?.title ?: context.getString(R.string.w5)
        button.text = title
        button.maxLines = 1
        button.ellipsize = TextUtils.TruncateAt.valueOf("END")
        // The tag carries the item's index so the click listener can turn the tapped view back
        // into checkedIndex.
        button.tag = tag
        findViewById<RadioGroup>(ViewIds.Id.radio_group).addView(button, lp)
        // The placeholder passes a null title, which never equals the non-null currentUa, so it
        // always starts unchecked.
        button.isChecked = (if (ua == null) null else ua.title) == currentUa
        setTheme(button)
        button.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Without saved user agents the option opens the user agent settings
                        if (items == null || items!!.isEmpty()) {
                            this@MenuUADialog.dismiss()
                            context.startActivity(Intent(context, SettingUserUAActivity::class.java))
                        } else {
                            checkedIndex = v.tag as Int
                        }
                    }
                }
        )
    }

    /**
     * Applies night or day text color, background and right-hand compound drawable. Every option,
     * fixed or added, gets the same look for the current theme mode.
     */
    private fun setTheme(button: RadioButton) {
        if (ThemeModeManager.getInstance().isNightMode) {
            button.setTextColor(context.resources.getColor(R.color.ja))
            button.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.resources.getDrawable(R.drawable.cn), null)
            button.setBackgroundResource(R.drawable.ck)
        } else {
            button.setBackgroundResource(R.drawable.cj)
            button.setTextColor(context.resources.getColor(R.color.j_))
            button.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.resources.getDrawable(R.drawable.cm), null)
        }
    }
}
