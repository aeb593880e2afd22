/*
 * Shows a screen listing saved autofill accounts, with a switch that turns the autofill manager on
 * or off. onCreate wires up the switch, the list and its adapter, then asks AutofillManager for
 * the accounts. Each load result replaces the shared accounts list, switches between the list and
 * an empty view, and refreshes the adapter, which reads that list directly. A long press on a
 * non-preset row opens a one-option popup placed using the last touch recorded in
 * dispatchTouchEvent. Choosing that option removes the account, deletes it through AutofillManager
 * and reloads the list.
 */
package com.qihoo.browser.browser.autofill.ui

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.qihoo.browser.ViewIds
import com.qihoo.browser.activity.ActivityBase
import com.qihoo.browser.browser.autofill.AutofillAccount
import com.qihoo.browser.browser.autofill.AutofillHelper
import com.qihoo.browser.browser.autofill.AutofillManager
import com.qihoo.browser.browser.favhis.FavIconHelper
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.dialog.ActionListener
import com.qihoo.browser.dialog.OptionPopup
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.theme.ThemeModeManager
import com.truefruit.browser.R

class AccountManagerActivity : ActivityBase(), AdapterView.OnItemLongClickListener, CheckBoxChangeListener {

    private var iconWidth = 0

    private var iconHeight = 0

    private var accountListView: ListView? = null

    private var accountAdapter: AccountAdapter? = null

    /**
     * Passed as the popup option's request code; the listener below ignores the code it receives,
     * because the popup has only this one option.
     */
    private val longPressRequestCode = 1001

    /**
     * Replaced rather than edited on each load; getItem and getCount read it directly, so every
     * replacement must be followed by notifyDataSetChanged.
     */
    private var accounts = ArrayList<AutofillAccount>()

    /**
     * Holds screen coordinates of the most recent touch, updated before any view handles the
     * event, so it is current when onItemLongClick runs.
     */
    private val touchPoint = Point()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Initialize icon size by resource value
        iconWidth = resources.getDimension(R.dimen.h2).toInt()
        // Icons are square, so the height reuses the width dimension.
        iconHeight = iconWidth

        setContentView(R.layout.a2)
        val title = findViewById<TextView>(com.bun.miitmdid.R.id.title)
        title?.text = resources.getString(R.string.aaf)
        title?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        findViewById<View>(R.id.gl).setOnClickListener {finish() }
        val summaryPref : String = resources.getString(R.string.d6)
        val autofillSwitch = findViewById<CheckBoxSwitchPreference>(R.id.fz)
        autofillSwitch.key = "pref_autofill_manager_enabled"
        autofillSwitch.title = summaryPref
        autofillSwitch.setOriginalChecked(AppSettings.BrowserSettings.isAutofillManagerEnabled())
        autofillSwitch.setOnCheckBoxPreferenceChangeListener(this)

        // View of list
        accountListView = findViewById<ListView>(R.id.g0)
        // Create data adapter
        accountAdapter = AccountAdapter()
        // Set the data adapter
        accountListView?.adapter = accountAdapter
        accountListView?.onItemLongClickListener = this
        // Registration happens only if the setting is already on; otherwise the switch handler
        // registers when the user turns it on.
        observeAutofillEnabled()
        loadAccounts()
    }

    /**
     * Load all accounts
     */
    private fun loadAccounts() {
        // A null result and an empty result are treated the same way: an empty list is stored and
        // the empty view is shown instead of the list.
        AutofillManager.loadAccounts { result ->
            if (result != null && !result.isEmpty()) {
                accounts = result
                val listView = findViewById<ListView>(ViewIds.Id.account_listview)
                if (listView != null) {
                    listView.visibility = View.VISIBLE
                }

                val emptyView = findViewById<RelativeLayout>(ViewIds.Id.account_empty_view)
                if (emptyView != null) {
                    emptyView.visibility = View.GONE
                }
            } else  {
                accounts = ArrayList()

                val listView = findViewById<ListView>(ViewIds.Id.account_listview)
                if (listView != null) {
                    listView.visibility = View.GONE
                }

                val emptyView = findViewById<RelativeLayout>(ViewIds.Id.account_empty_view)
                if (emptyView != null) {
                    emptyView.visibility = View.VISIBLE
                }
            }

            // Runs in both branches, so the adapter never keeps counting the previous list.
            accountAdapter?.notifyDataSetChanged()
        }
    }

    private fun observeAutofillEnabled() {
        if (AppSettings.BrowserSettings.isAutofillManagerEnabled()) {
            AutofillManager.observeAutofillEnabled { result ->
                if (result) {
                    // Each true notification triggers a full reload; false notifications are
                    // ignored.
                    loadAccounts()
                }
            }
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // rawX and rawY are relative to the screen, not to any view, which makes them usable for
        // positioning the popup.
        touchPoint.set(event.rawX.toInt(), event.rawY.toInt())
        return super.dispatchTouchEvent(event)
    }

    override fun onAutofillSwitchChanged(autoFillBox: LinearLayout?, isChecked: Boolean) {
        AppSettings.BrowserSettings.setAutofillManagerEnabled(isChecked)
        if (isChecked) {
            // Only enabling triggers extra work; disabling just stores the setting and logs the
            // event.
            AutofillHelper.onAutofillEnabled()
            observeAutofillEnabled()
        }

        val param = HashMap<String, String>()
        param["state"] = if (isChecked) "on" else "off"
        // Logs the new state as "on" or "off"; the context comes from the switch layout and is
        // null if that layout is null.
        DottingUtil.onEvent(autoFillBox?.context, "Account_keeper_Set", param)
    }

    /**
     * Returns true only when the popup is shown, which consumes the long press; preset accounts
     * and non-account items return false.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val item = accountAdapter?.getItem(position)
        if (item != null && item is AutofillAccount) {
            // Cannot remove preset item
            if (item.isPreset) {
                return false
            }
            val loc = IntArray(2)
            // loc receives the row's top-left corner in window coordinates; the popup's x always
            // comes from the touch point, and only y can come from the row.
            view?.getLocationInWindow(loc)
            val optionPopup = OptionPopup(this)
            optionPopup.addItem(R.string.a63, longPressRequestCode)
            // Add an action listener
            optionPopup.setListener(object : ActionListener {
                override fun onAction(requestCode: Int, userData: Any?) {
                    // Remove option was selected
                    removeAccount(item)
                }
            })

            // Get y coordinate of the item
            var y = loc[1]
            // Position of y coordinate is 0 , use touch point y instead
            if (y == 0) {
                // For example, a row whose window y is 0 gets a popup at the touch y instead of at
                // the top edge.
                y = touchPoint.y
            }
            optionPopup.showAt(touchPoint.x, y)
            return true
        }
        return false
    }

    /**
     * Remove a account by user.
     * @param item
     */
    private fun removeAccount(item: AutofillAccount) {
        // The server-side delete and reload happen only if the item is found in the current list;
        // if it is not found, nothing changes.
        if (accounts.remove(item)) {
            AutofillManager.deleteAccount(item)
            loadAccounts()
        }
    }

    /**
     * This class is the ListView adapter
     */
    private inner class AccountAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            // If convert view is null
            if (convertView == null) {
                // Inflate layout
                convertView = LayoutInflater.from(this@AccountManagerActivity).inflate(R.layout.b6, parent, false)
                // Rows are inflated only when no view is available to recycle, and they are set
                // non-clickable.
                convertView.isClickable = false
            }

            val item = getItem(position)
            if (item is AutofillAccount) {
                val iconView = convertView?.findViewById<ImageView>(R.id.ks)
                // The icon is loaded at the square size computed in onCreate.
                FavIconHelper.load(iconView!!, item.iconUrl(), iconWidth, iconHeight)
                if (ThemeModeManager.getInstance().isNightMode()) {
                    // Night mode dims the icon with a gray multiply filter, and the else branch
                    // clears the filter so a recycled row does not keep it.
                    iconView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
                } else {
                    iconView.clearColorFilter()
                }
                val lastView = convertView?.findViewById<ImageView>(R.id.kv)
                // Preset accounts show a different trailing image; those are also the rows that
                // cannot be removed.
                if (item.isPreset) {
                    lastView?.setImageResource(R.drawable.a5t)
                } else {
                    lastView?.setImageResource(R.drawable.a5u)
                }
                val titleView = convertView?.findViewById<TextView>(R.id.ke)
                titleView?.text = item.title
                val summaryView = convertView?.findViewById<TextView>(R.id.ku)
                summaryView?.text = item.summary
                // Stores the bound account on the row view.
                convertView?.tag = item
            }

            return convertView!!
        }

        override fun getItem(position: Int): Any {
            return accounts[position]
        }

        override fun getCount(): Int {
            return accounts.size
        }

        override fun getItemId(position: Int): Long {
            // Ids are list positions, so they do not stay tied to the same account after a reload
            // or a removal.
            return position.toLong()
        }
    }
}
