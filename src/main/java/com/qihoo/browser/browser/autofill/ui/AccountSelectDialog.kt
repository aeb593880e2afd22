package com.qihoo.browser.browser.autofill.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.qihoo.browser.browser.autofill.AutofillAccount
import com.qihoo.browser.browser.favhis.FavIconHelper
import com.qihoo.browser.coffer.ScrollViewMax
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.SystemInfo
import com.truefruit.browser.R

/**
 * This class is dialog for select autofill account.
 */
class AccountSelectDialog(context: Context) : CustomDialog(context), View.OnClickListener {

    private var contentView: View? = null

    private var selectListener: OnAccountSelectListener? = null

    private var iconWidth = 0

    private var iconHeight = 0

    // Select listener interface.

    interface OnAccountSelectListener {
        fun onAccountSelected(account: AutofillAccount)
    }

    init {
        iconWidth = context.resources.getDimension(R.dimen.h2).toInt()
        // Icon width and height use the same dimension.
        iconHeight = iconWidth
    }

    /**
     * Set account select listener.
     * @param listener
     */
    private fun setOnSelectListener(listener: OnAccountSelectListener?) {
        selectListener = listener
    }

    /**
     * Create view to display account item
     * @param account
     * @return
     */
    private fun createAccountView(account: AutofillAccount): View {
        // Inflated with no parent; the view gets its layout params when it is added to a section.
        val v = View.inflate(context, R.layout.b6, null)
        // Set Icon
        val icon = v.findViewById<ImageView>(R.id.ks)
        FavIconHelper.load(icon, account.iconUrl(), iconWidth, iconHeight)
        if (ThemeModeManager.getInstance().isNightMode()) {
            icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
        } else {
            icon.clearColorFilter()
        }
        // Set preset icon if need
        val lastView = v.findViewById<ImageView>(R.id.kv)
        if (account.isPreset) {
            lastView.setImageResource(R.drawable.a5t)
        } else {
            lastView.setImageResource(R.drawable.a5u)
        }
        // Set title
        val title = v.findViewById<TextView>(R.id.ke)
        title.text = account.title
        // Set summary
        val summaryView = v.findViewById<TextView>(R.id.ku)
        summaryView.text = account.summary
        // Set the account as tag
        v.tag = account
        // Set click listener
        v.setOnClickListener(this)
        return v
    }

    /**
     * Build account sections
     * @param recommendAccounts
     * @param allAccounts
     */
    private fun buildAccountSections(recommendAccounts: ArrayList<AutofillAccount>?, allAccounts: ArrayList<AutofillAccount>?) {
        // Inflate sections View
        contentView = View.inflate(context, R.layout.b7, null)

        // Set max-height of ScrollView
        val scrollView = contentView!!.findViewById<ScrollViewMax>(R.id.kw)
        // The scroll area is capped at 75% of screen height, e.g. 1920 px gives 1440. Longer lists
        // scroll.
        val maxHeight = (SystemInfo.getHeightPixels() * 0.75f).toInt()
        scrollView.setMaxHeight(maxHeight)

        // If exist recommend accounts
        if (recommendAccounts != null && recommendAccounts.size > 0) {

            // Recommend Layout
            val autofillList = contentView?.findViewById<ViewGroup>(R.id.kx)

            // Add account view
            for (recommendAccount in recommendAccounts) {
                // Add item view
                autofillList!!.addView(createAccountView(recommendAccount))
            }
        }

        // If exist all accounts
        if (allAccounts != null && allAccounts.size > 0) {
            // All Layout
            val allSiteList = contentView?.findViewById<ViewGroup>(R.id.kz)

            // Add account view
            for (account in allAccounts) {
                // Add item view
                allSiteList!!.addView(createAccountView(account))
            }
        }

        // Add section view.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        addContentView(contentView, params)
    }

    /**
     * On click callback
     * @param v
     */
    override fun onClick(v: View?) {
        // The dialog is dismissed before the callback, so the listener runs after the dialog is
        // closed.
        dismiss()
        val tag = v?.tag
        // If listener exist and tag is a account item , call onAccountSelected.
        if (tag != null && tag is AutofillAccount) {
            // With no listener set, a tap only dismisses.
            selectListener?.onAccountSelected(tag)
        }
    }

    override fun onThemeChanged(model: ThemeModel?) {
        super.onThemeChanged(model)
        // Before the sections are built contentView is null and the divider is left as is.
        val dividerView = contentView?.findViewById<View>(R.id.gb)
        // A null model throws here.
        if (model!!.isDarkTheme()) {
            dividerView?.setBackgroundColor(context.resources.getColor(R.color.i7))
        } else {
            dividerView?.setBackgroundColor(context.resources.getColor(R.color.i6))
        }
    }

    companion object {
        /**
         * The sections are built before the listener is set. Nothing can be clicked until showOnce
         * displays the dialog under the key "AutofillSelectDialog".
         */
        fun show(context: Context, recommendAccounts: ArrayList<AutofillAccount>, allAcounts: ArrayList<AutofillAccount>, listener: OnAccountSelectListener) {
            val dialog = AccountSelectDialog(context)
            dialog.setTitle(R.string.d5)
            dialog.buildAccountSections(recommendAccounts, allAcounts)
            dialog.setOnSelectListener(listener)
            dialog.setBottomGone()
            dialog.showOnce("AutofillSelectDialog")
        }
    }
}
