/*
 * A dialog lists five rows, each tied to one integer engine code (1007, 1001, 1002, 1004, 1006),
 * and the row matching the stored setting starts checked. Each click id handled in onClick checks
 * one row, unchecks the other four and records that row's code. Then, after every click, the
 * dialog closes, the code is stored in the settings, applied to the current tab and reported to
 * the listener. The entry for code 1006 instead starts another activity for a result, with request
 * code 66, on the passed activity. Rows are reached through findCachedView, which keeps each found
 * view in a map so the many lookups in onClick skip findViewById.
 */
package com.qihoo.browser.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import com.qihoo.browser.ViewIds
import com.qihoo.browser.activity.CommonEditActivity
import com.qihoo.browser.browser.tab.TabController
import com.qihoo.browser.coffer.CheckBoxTickPreference
import com.qihoo.browser.settings.AppSettings
import com.qihoo.common.util.DisplayUtils
import com.truefruit.browser.R

class SearchPopup(val activity: Activity, val onSearchPopupListener: SearchPopup.OnSearchPopupListener?) : CustomDialog(activity), View.OnClickListener {

    /**
     * Created on the first findCachedView call and kept for the dialog's lifetime. It maps a view
     * id to its view.
     */
    private var viewCache: MutableMap<Int, View>? = null

    /**
     * This is the code onClick saves. init replaces the default 1 with the stored setting, so a
     * click on an id no branch handles saves the stored value unchanged.
     */
    private var selectedEngine = 1

    init {
        addContentView(R.layout.da)
        resetVerticalMargin(DisplayUtils.dpToPx(context, 4f), 0)
        setTitle(R.string.ajs)
        // Read before the rows are built, because each row's starting checked state is compared
        // against it. A stored code outside the five leaves every row unchecked.
        selectedEngine = AppSettings.BrowserSettings.getSearchEngine()
        var row = findCachedView(ViewIds.general_search_engine) as CheckBoxTickPreference
        row.setIcon(intArrayOf(R.drawable.avi, R.drawable.avh))
        row.setTitle(R.string.a_z)
        row.setOnClickListener(this)
        row.setDividerVisible(false)
        row.setOriginalChecked(selectedEngine == 1007)

        row = findCachedView(ViewIds.qihoo_search_engine) as CheckBoxTickPreference
        row.setIcon(intArrayOf(R.drawable.ave, R.drawable.avd))
        row.setTitle(R.string.a_u)
        row.setOnClickListener(this)
        row.setDividerVisible(false)
        row.setOriginalChecked(selectedEngine == 1001)

        row = findCachedView(ViewIds.baidu_search_engine) as CheckBoxTickPreference
        row.setIcon(intArrayOf(R.drawable.avg, R.drawable.avf))
        row.setTitle(R.string.a_v)
        row.setOnClickListener(this)
        row.setDividerVisible(false)
        row.setOriginalChecked(selectedEngine == 1002)

        row = findCachedView(ViewIds.google_search_engine) as CheckBoxTickPreference
        row.setIcon(intArrayOf(R.drawable.avl, R.drawable.avk))
        row.setTitle(R.string.aa0)
        row.setOnClickListener(this)
        row.setDividerVisible(false)
        row.setOriginalChecked(selectedEngine == 1004)

        row = findCachedView(ViewIds.custom_search_engine) as CheckBoxTickPreference
        row.setIcon(intArrayOf(R.drawable.avj, R.drawable.avj))
        row.setTitle(2131427727)
        row.setOnClickListener(this)
        row.setDividerVisible(false)
        row.setOriginalChecked(selectedEngine == 1006)

        // Only a negative button is shown, so there is no confirm step: a row click both saves and
        // closes.
        setOnlyShowNegativeButton()
        setNegativeButton(R.string.dz)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each branch checks its own row and unchecks the other four one by one, because the
            // rows are separate views with no grouping. The ?. calls skip any row findCachedView
            // returned null for.
            R.id.wh -> {
                var selectPreference: CheckBoxTickPreference? = findCachedView(ViewIds.general_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(true)
                selectPreference = findCachedView(ViewIds.qihoo_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.baidu_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.google_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.custom_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectedEngine = 1007
            }
            R.id.wi -> {
                var selectPreference: CheckBoxTickPreference? = findCachedView(ViewIds.general_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.qihoo_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(true)
                selectPreference = findCachedView(ViewIds.baidu_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.google_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.custom_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectedEngine = 1001
            }
            R.id.wj -> {
                var selectPreference: CheckBoxTickPreference? = findCachedView(ViewIds.general_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.baidu_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(true)
                selectPreference = findCachedView(ViewIds.qihoo_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.google_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.custom_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectedEngine = 1002
            }
            R.id.wk -> {
                var selectPreference: CheckBoxTickPreference? = findCachedView(ViewIds.general_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.google_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(true)
                selectPreference = findCachedView(ViewIds.qihoo_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.baidu_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectPreference = findCachedView(ViewIds.custom_search_engine) as CheckBoxTickPreference?
                selectPreference?.setChecked(false)
                selectedEngine = 1004
            }
            // This branch leaves the checked states as they are and sets the code to 1006 at once,
            // before the launched activity returns. Its result goes to the activity's
            // onActivityResult under request code 66, not to this dialog.
            R.id.wl -> {
                val intent = Intent(context, CommonEditActivity::class.java)
                intent.putExtra("key_edit_type", 6)
                activity.startActivityForResult(intent, 66)
                selectedEngine = 1006
            }
        }

        // Runs after every click, matched or not: the dialog closes first, then the code is
        // stored, the changed flag is set, and the current tab, if there is one, takes the same
        // code.
        dismiss()
        AppSettings.BrowserSettings.setSearchEngine(selectedEngine)
        AppSettings.BrowserSettings.setSearchChanged(true)
        val curTab = TabController.getInstance().getCurrentTab()
        curTab?.setSearchEngine(selectedEngine)
        // Told once the choice is saved, so the caller reads the new engine.
        onSearchPopupListener?.onEngineSelected(selectedEngine)
    }

    /**
     * The first call for an id asks findViewById and stores the result, and later calls return the
     * stored view, so each repeated lookup in onClick is one map read.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null)
            viewCache = HashMap<Int, View>()
        var view = viewCache!!.get(viewId)
        if (view == null) {
            view = findViewById(viewId)
            viewCache!!.put(viewId, view)
        }
        return view
    }

    interface OnSearchPopupListener {
        fun onEngineSelected(engineSelected: Int)
    }

    companion object SearchEngineNames {
        /**
         * Maps an engine code to the same string resource that titles its row in init. Any other
         * code gives an empty string.
         */
        fun getEngineName(context: Context, engine: Int): String {
            return when (engine) {
                1001 -> context.getString(R.string.a_u)
                1002 -> context.getString(R.string.a_v)
                1004 -> context.getString(R.string.aa0)
                1007 -> context.getString(R.string.a_z)
                1006 -> context.getString(2131427727)
                else -> ""
            }
        }
    }
}
