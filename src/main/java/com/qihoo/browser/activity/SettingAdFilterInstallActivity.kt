/*
 * Runs a portrait-only settings screen for ad filtering, with switches for a cloud filter, a
 * stronger user filter and manual ad marking, a link to the marked-rule list, and today/total
 * blocked-ad counters with a confirm-to-clear action. onCreate gives each switch its stored state,
 * routes switch and click events back to this activity, and starts loading the downloadable filter
 * files into adFilterList. Switch changes write AppSettings and AdBlockManager, then
 * updateFilterViews dims or enables the rows that depend on them. The stronger switch is not
 * handled when toggled; onDestroy compares it with the stored setting and either starts
 * checkAndInstall, which checks the network and calls downloadAdFilter, or falls back to the base
 * rules. The installing flag is shared by the switch handler, the install guard and the download
 * callbacks, so a stale download result is dropped.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.qihoo.net.ResultCallback
import com.qihoo.net.StringCallback
import com.qihoo.browser.AppContext
import com.qihoo.browser.ViewIds
import com.qihoo.browser.WebKitHelper
import com.qihoo.browser.browser.adblock.AdBlockManager
import com.qihoo.browser.browser.v5update.UpdateCallback
import com.qihoo.browser.browser.v5update.UpdateManager
import com.qihoo.browser.cloudconfig.items.AdFilterFileModel
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.settings.PrefsUtil
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.NetworkUtil
import com.qihoo.browser.util.ToastHelper
import com.qihoo.webkit.extension.QwSdkManager
import com.qihoo.webkit.extension.WebViewStaticsExtension
import com.truefruit.browser.R
import java.util.concurrent.atomic.AtomicBoolean

class SettingAdFilterInstallActivity : SettingBaseActivity(), View.OnClickListener, CheckBoxChangeListener {

    /**
     * True only while a download started by downloadAdFilter is pending. It is cleared on failure,
     * on success, and when the `is` switch changes with no filter installed. A success callback
     * that finds it already false returns without applying anything.
     */
    private val installing = AtomicBoolean(false)
    /**
     * Stays null until loadList succeeds with a non-empty list. Only index 0 is ever used, so
     * checkAndInstall and downloadAdFilter do nothing before the list arrives.
     */
    private var adFilterList: List<AdFilterFileModel>? = null

    /**
     * These view getters hand the base settings activity views from the layout set in onCreate, so
     * they depend on setContentView having already run.
     */
    override fun getBackView(): View {
        return findViewById<TextView>(ViewIds.back)
    }

    override fun getScrollView(): ScrollViewWithShadow {
        return findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)
    }

    @SuppressLint("WrongViewCast")
    override fun getTitleView(): TextView {
        return findViewById<TextView>(com.bun.miitmdid.R.id.title)
    }

    override fun getMainPageView(): TextView {
        return findViewById<TextView>(ViewIds.setting_ad_filter_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait, which matches isPortrait returning true.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.an)
        (this.findViewById<View>(com.bun.miitmdid.R.id.title) as TextView).setText(R.string.aag)
        findViewById<TextView>(ViewIds.back).setOnClickListener(this)
        // The statistics panel and the view with id iy are shown only when AdBlockManager has
        // statistics enabled. The clear listener is attached only in that case, so otherwise the
        // clear text never reacts to taps.
        if(AdBlockManager.isStatisticsEnabled()) {
            findViewById<LinearLayout>(ViewIds.ad_statistics).visibility = View.VISIBLE
            findViewById<View>(R.id.iy).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.ad_statistics_clear).setOnClickListener(this)
        }
        else {
            findViewById<LinearLayout>(ViewIds.ad_statistics).visibility = View.GONE
            findViewById<View>(R.id.iy).visibility = View.GONE
        }
        val defaultFilterCheckBox = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_ad_filter)
        defaultFilterCheckBox.setTitle(R.string.aah)
        // The switch starts from the stored cloud setting, not from any state saved in the Bundle.
        defaultFilterCheckBox.setOriginalChecked(AppSettings.BrowserSettings.isCloudAdBlockEnabled())
        defaultFilterCheckBox.setKey("pre_ad_block_cloud")
        defaultFilterCheckBox.setOnCheckBoxPreferenceChangeListener(this)
        defaultFilterCheckBox.setVibrationEnabled(false)

        val userFilterCheckBox = findViewById<CheckBoxSwitchPreference>(ViewIds.strong_filter)
        // These lookups are null-checked, so a layout without these switches skips their setup
        // here.
        if (userFilterCheckBox != null) {
            userFilterCheckBox.setTitle(R.string.aak)
            userFilterCheckBox.setKey("pre_user_ad_block")
            userFilterCheckBox.setOriginalChecked(AppSettings.BrowserSettings.isUserAdBlockEnabled())
            userFilterCheckBox.setOnCheckBoxPreferenceChangeListener(this)
            userFilterCheckBox.setVibrationEnabled(false)
        }

        val manullyCheckBox = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_manully_add)
        if (manullyCheckBox != null) {
            manullyCheckBox.setTitle(R.string.aai)
            // Reads the same preference key that the `iw` branch of onCheckBoxChanged writes. A
            // missing key counts as enabled.
            manullyCheckBox.setOriginalChecked(PrefsUtil.getBoolean(this, "AdMarkInstalled", true))
            manullyCheckBox.setOnCheckBoxPreferenceChangeListener(this)
            manullyCheckBox.setVibrationEnabled(false)
        }

        val rulerListView = findViewById<ListPreference>(ViewIds.setting_added_ruler)
        if (rulerListView != null) {
            rulerListView.setTitle(R.string.aaj)
            rulerListView.setOnClickListener(this)
            rulerListView.setVibrationEnabled(false)
        }

        // Runs after the switches are initialised, because updateFilterViews reads the marking
        // switch's selection and the stored cloud setting.
        updateFilterViews()

        refreshLoadingState()

        updateStatistics()

        // The callback is wrapped with mainThread(), so adFilterList is written on the UI thread
        // that later reads it. Failure, null or empty results leave the list unchanged, and
        // install requests stay silent until a later successful load.
        AdFilterFileModel.loadList(object : ResultCallback<List<AdFilterFileModel>>() {
            override fun onFailed(url: String, msg: String) {

            }

            override fun onSuccess(url: String, result: List<AdFilterFileModel>?) {
                if (result != null && result.size > 0) {
                    adFilterList = result
                }
            }

        }.mainThread())
    }

    /**
     * The cloud setting gates the stronger-filter row and the statistics panel, giving alpha 1 and
     * enabled, or alpha 0.3 and disabled. With cloud off the clear text is never clickable. With
     * cloud on it becomes clickable only if getAdStatisticsCount is above zero; otherwise it keeps
     * its earlier clickability.
     */
    private fun updateFilterViews() {
        if (AppSettings.BrowserSettings.isCloudAdBlockEnabled()) {
            // 强力规则
            findViewById<CheckBoxSwitchPreference>(ViewIds.strong_filter).setAlpha(1f)
            findViewById<CheckBoxSwitchPreference>(ViewIds.strong_filter).isEnabled = true
            findViewById<LinearLayout>(ViewIds.ad_statistics).setAlpha(1f)
            if(AppSettings.BrowserSettings.getAdStatisticsCount() > 0)
                findViewById<TextView>(ViewIds.ad_statistics_clear).isClickable = true
        } else {
            // 强力规则
            findViewById<CheckBoxSwitchPreference>(ViewIds.strong_filter).setAlpha(0.3f)
            findViewById<CheckBoxSwitchPreference>(ViewIds.strong_filter).isEnabled = false
            findViewById<LinearLayout>(ViewIds.ad_statistics).setAlpha(0.3f)
            findViewById<TextView>(ViewIds.ad_statistics_clear).isClickable = false
        }

        // The added-rule row follows the marking switch's selected state rather than a stored
        // preference.
        val markCheckBox = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_manully_add)
        if (markCheckBox.isSelected()) {
            findViewById<ListPreference>(ViewIds.setting_added_ruler).setAlpha(1f)
            findViewById<ListPreference>(ViewIds.setting_added_ruler).isEnabled = true
        } else {
            findViewById<ListPreference>(ViewIds.setting_added_ruler).setAlpha(0.3f)
            findViewById<ListPreference>(ViewIds.setting_added_ruler).isEnabled = false
        }
    }

    /**
     * Puts the stronger switch back to the stored user-ad-block setting and hides the spinner.
     * Every install outcome calls this, so after a failure the switch shows the stored value
     * again, and after success it shows checked, because setUserAdBlockEnabled(true) runs first.
     */
    private fun refreshLoadingState() {
        val userFilterCheckBox = findViewById<CheckBoxSwitchPreference>(ViewIds.strong_filter)
        userFilterCheckBox.setOriginalChecked(AppSettings.BrowserSettings.isUserAdBlockEnabled())

        val loadingView = findViewById<ProgressBar>(ViewIds.loading_img)
        loadingView.visibility = View.GONE
    }

    private fun updateStatistics() {
        findViewById<TextView>(ViewIds.ad_statistics_today_num).setText(AdBlockManager.getTodayAdCount().toString() + "")
        findViewById<TextView>(ViewIds.ad_statistics_all_num).setText(AdBlockManager.getTotalAdCount().toString() + "")
        // A zero total dims the clear text and makes it unclickable. A non-zero total restores
        // alpha but restores clickability only while the cloud filter is on. For example, a total
        // of 5 with cloud off shows full opacity but ignores taps.
        if(AdBlockManager.getTotalAdCount() == 0L) {
            findViewById<TextView>(ViewIds.ad_statistics_clear).isClickable = false
            findViewById<TextView>(ViewIds.ad_statistics_clear).setAlpha(0.3f)
        }
        else {
            if(AppSettings.BrowserSettings.isCloudAdBlockEnabled())
                findViewById<TextView>(ViewIds.ad_statistics_clear).isClickable = true
            findViewById<TextView>(ViewIds.ad_statistics_clear).setAlpha(1f)
        }
    }

    /**
     * Refreshes right after clearing, so the counters show the new values and the clear text is
     * dimmed if the total is now zero.
     */
    private fun clearAdStatistics() {
        AdBlockManager.clearStatistics()
        updateStatistics()
    }

    private fun showClearDialog() {
        val customDialog = CustomDialog(this)
        customDialog.setTitle(R.string.b1)
        customDialog.setMessage(R.string.b0)
        customDialog.setTitleMarginBottom(0)
        // The positive button dismisses the dialog before clearing. The negative button only
        // dismisses it.
        customDialog.setPositiveButton(R.string.az, object : SlideBaseDialog.DialogClickListener {
            override fun onClick(dialog: SlideBaseDialog, which: Int) {
                dialog.dismiss()
                clearAdStatistics()
            }
        })
        customDialog.setNegativeButton(R.string.ay, object : SlideBaseDialog.DialogClickListener {
            override fun onClick(dialog: SlideBaseDialog, which: Int) {
                dialog.dismiss()
            }
        })
        // Shown through showOnce under a fixed tag, not through a plain show.
        customDialog.showOnce("SettingAdFilterStatisticsClear_ConfirmDialog")
    }

    /**
     * Only the `is` and `iw` ids are handled; every other switch is ignored here. A null view
     * gives a null id, which matches neither branch.
     */
    override fun onCheckBoxChanged(checkBoxView: LinearLayout?, isChecked: Boolean) {
        val resId = checkBoxView?.id
        if (resId == R.id.`is`) {
            AppSettings.BrowserSettings.setAdFilterInstalled(isChecked)
            // Enables the engine-level installed filter only while the AdCleanerInstalled
            // preference is true (true when absent) and AdBlockManager has no filter installed.
            // onDestroy sets that preference false when the stronger filter is turned off, which
            // blocks this call afterwards.
            if(PrefsUtil.getBoolean(this, "AdCleanerInstalled", true) && !AdBlockManager.isFilterInstalled())
                WebViewStaticsExtension.setInstalledAdfilterEnable(isChecked)

            // With a filter installed, checking starts an update check and reinstalls the stronger
            // filter if the user setting is on. Unchecking clears the filter path and content in
            // AdBlockManager, and also in WebKitHelper when the system WebView is in use.
            if(AdBlockManager.isFilterInstalled()) {
                if(isChecked) {
                    UpdateManager.checkUpdate(AppContext.getContext(), UpdateCallback(), null, null)
                    if (AppSettings.BrowserSettings.isUserAdBlockEnabled()) {
                        checkAndInstall()
                    }
                }
                else {
                    AdBlockManager.setFilterPath(null)
                    AdBlockManager.setFilterContent(null)
                    if(QwSdkManager.useSystemWebView()){
                        WebKitHelper.setAdFilterPath(null)
                        WebKitHelper.setAdFilterContent(null)
                    }
                }
            }
            else {
                // Without an installed filter, filtering stays on if the default flag is set, even
                // when unchecked. Resetting installing makes any pending download success return
                // without applying its result.
                AdBlockManager.setFilterEnabled(isChecked || AppSettings.BrowserSettings.isAdFilterDefault())
                installing.getAndSet(false)
            }

            // The spinner is hidden in every case, then the dependent rows are re-dimmed to match
            // the new state.
            val loadingView = findViewById<ProgressBar>(ViewIds.loading_img)
            loadingView.visibility = View.GONE
            updateFilterViews()
        } else if (resId == R.id.iw) {
            // Writes the marking state to both AppSettings and the AdMarkInstalled preference, and
            // turns AdBlockManager filtering on or off with it.
            AppSettings.BrowserSettings.setAdMarkEnabled(isChecked)
            PrefsUtil.setBoolean(this, "AdMarkInstalled", isChecked)
            AdBlockManager.setFilterEnabled(isChecked)
            updateFilterViews()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Unlisted ids do nothing. The gl branch closes the screen. The ix branch opens the
            // marked-rule screen and logs a click event. The a5a branch asks for confirmation
            // before clearing.
            R.id.gl -> {
                finish()
            }
            R.id.ix -> {
                val intent = Intent(this, SettingAdMarkRuleActivity::class.java)
                startActivity(intent)
                DottingUtil.onEvent(AppContext.getContext(), "set_signads_rule_clk")
            }
            R.id.a5a -> {
                showClearDialog()
            }
        }
    }

    private fun checkAndInstall() {
        // Does nothing if the filter list has not loaded. It shows a toast and returns while a
        // download is already pending. Otherwise it shows the spinner before checking the network.
        if (adFilterList?.get(0) != null) {
            if (installing.get()) {
                ToastHelper.getInstance().show(AppContext.getContext(), R.string.np)
                return
            } else {
                val loadingView = findViewById<ProgressBar>(ViewIds.loading_img)
                loadingView.visibility = View.VISIBLE
            }

            when (NetworkUtil.getNetworkType()) {
                // Downloads only on Wi-Fi or mobile data. Any other network type hides the
                // spinner, reverts the switch and shows a toast, without touching installing.
                NetworkUtil.NetworkType.TYPE_WIFI, NetworkUtil.NetworkType.TYPE_MOBILE -> {
                    downloadAdFilter()
                }

                else -> {
                    refreshLoadingState()
                    ToastHelper.getInstance().show(this, R.string.xm)
                }
            }
        }
    }

    private fun downloadAdFilter() {
        val model: AdFilterFileModel? = adFilterList?.get(0)
        if (null != model) {
            // Clears changedbyuser before downloading; onDestroy sets it back to true when the
            // user turns the stronger filter off.
            PrefsUtil.setBoolean(this, "changedbyuser", false)
            // Set before the request so that checkAndInstall rejects a second install while this
            // one is pending.
            installing.getAndSet(true)
            AdBlockManager.download(model, object : StringCallback() {
                override fun onFailed(url: String, msg: String) {
                    installing.getAndSet(false)
                    refreshLoadingState()
                    ToastHelper.getInstance().show(this@SettingAdFilterInstallActivity, getString(R.string.lh))
                }

                override fun onSuccess(url: String, result: String) {
                    // Drops the result if installing was reset meanwhile, for example by the `is`
                    // switch, so that a switch change made during the download wins.
                    if (!installing.get()) {
                        return
                    }

                    installing.getAndSet(false)

                    if (!TextUtils.isEmpty(result)) {
                        // A non-empty result is applied as entry 0 of the list, and the user
                        // setting is stored as on.
                        AdBlockManager.applyFilter(adFilterList, 0, result)
                        AppSettings.BrowserSettings.setUserAdBlockEnabled(true)
                        // With an installed filter and a non-empty url, the url becomes the filter
                        // content in AdBlockManager and, on the system WebView, in WebKitHelper.
                        // Otherwise the result is handed to WebViewStaticsExtension as the
                        // installed filter path and enabled.
                        if(AdBlockManager.isFilterInstalled() && !TextUtils.isEmpty(url)){
                            AdBlockManager.setFilterContent(url)
                            if(QwSdkManager.useSystemWebView()){
                                WebKitHelper.setAdFilterContent(url)
                            }
                        }
                        else{
                            WebViewStaticsExtension.setInstalledAdfilterPath(result)
                            WebViewStaticsExtension.setInstalledAdfilterEnable(true)
                        }
                        refreshLoadingState()
                        DottingUtil.onEvent(this@SettingAdFilterInstallActivity, "Set_adblock_plugin_install_success")
                    } else {
                        // An empty result counts as failure: the switch is reverted and a toast is
                        // shown.
                        refreshLoadingState()
                        ToastHelper.getInstance().show(this@SettingAdFilterInstallActivity, getString(R.string.l5))
                    }
                }
            }.mainThread())
        }
    }

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        // Both branches style the same views with paired night and day resources. The spinner's
        // drawable is replaced and it is set to indeterminate again. The statistics title uses
        // literal colour values, not resources. Every listed view must exist in the layout.
        if (curModel.getType() == ThemeModel.TYPE_NIGHT) {
            findViewById<ProgressBar>(ViewIds.loading_img).indeterminateDrawable = this.resources.getDrawable(R.drawable.gp)
            findViewById<ProgressBar>(ViewIds.loading_img).isIndeterminate = true
            findViewById<View>(ViewIds.ad_line2).setBackgroundColor(resources.getColor(R.color.i7))
            findViewById<LinearLayout>(ViewIds.ad_statistics_left).setBackground(this.resources.getDrawable(R.drawable.a_))
            findViewById<TextView>(ViewIds.ad_statistics_name).setTextColor(0xFF164379.toInt())
            findViewById<TextView>(ViewIds.ad_statistics_clear).setTextColor(this.resources.getColor(R.color.pj))
            findViewById<View>(ViewIds.ad_statistics_line_left).setBackground(this.resources.getDrawable(R.drawable.ab))
            findViewById<TextView>(ViewIds.ad_statistics_today).setTextColor(this.resources.getColor(R.color.jf))
            findViewById<TextView>(ViewIds.ad_statistics_today_num).setTextColor(this.resources.getColor(R.color.ja))
            findViewById<TextView>(ViewIds.ad_statistics_unit_left).setTextColor(this.resources.getColor(R.color.jf))
            findViewById<LinearLayout>(ViewIds.ad_statistics_right).setBackground(this.resources.getDrawable(R.drawable.a_))
            findViewById<View>(ViewIds.ad_statistics_line_right).setBackground(this.resources.getDrawable(R.drawable.ab))
            findViewById<TextView>(ViewIds.ad_statistics_all).setTextColor(this.resources.getColor(R.color.jf))
            findViewById<TextView>(ViewIds.ad_statistics_all_num).setTextColor(this.resources.getColor(R.color.ja))
            findViewById<TextView>(ViewIds.ad_statistics_unit_right).setTextColor(this.resources.getColor(R.color.jf))
        } else {
            findViewById<ProgressBar>(ViewIds.loading_img).indeterminateDrawable = this.resources.getDrawable(R.drawable.go)
            findViewById<ProgressBar>(ViewIds.loading_img).isIndeterminate = true
            findViewById<View>(ViewIds.ad_line2).setBackgroundColor(resources.getColor(R.color.i6))
            findViewById<LinearLayout>(ViewIds.ad_statistics_left).setBackground(this.resources.getDrawable(R.drawable.a9))
            findViewById<TextView>(ViewIds.ad_statistics_name).setTextColor(0xFF2D85F0.toInt())
            findViewById<TextView>(ViewIds.ad_statistics_clear).setTextColor(this.resources.getColor(R.color.ph))
            findViewById<View>(ViewIds.ad_statistics_line_left).setBackground(this.resources.getDrawable(R.drawable.aa))
            findViewById<TextView>(ViewIds.ad_statistics_today).setTextColor(this.resources.getColor(R.color.je))
            findViewById<TextView>(ViewIds.ad_statistics_today_num).setTextColor(this.resources.getColor(R.color.j_))
            findViewById<TextView>(ViewIds.ad_statistics_unit_left).setTextColor(this.resources.getColor(R.color.je))
            findViewById<LinearLayout>(ViewIds.ad_statistics_right).setBackground(this.resources.getDrawable(R.drawable.a9))
            findViewById<View>(ViewIds.ad_statistics_line_right).setBackground(this.resources.getDrawable(R.drawable.aa))
            findViewById<TextView>(ViewIds.ad_statistics_all).setTextColor(this.resources.getColor(R.color.je))
            findViewById<TextView>(ViewIds.ad_statistics_all_num).setTextColor(this.resources.getColor(R.color.j_))
            findViewById<TextView>(ViewIds.ad_statistics_unit_right).setTextColor(this.resources.getColor(R.color.je))
        }
    }

    /**
     * The stronger switch is committed only here, by comparing its selection with the stored
     * setting; an unchanged switch does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        val userFilterCheckBox = findViewById<CheckBoxSwitchPreference>(ViewIds.strong_filter)
        val checked = userFilterCheckBox.isSelected()
        if (AppSettings.BrowserSettings.isUserAdBlockEnabled() != checked) {
            // Stored before checkAndInstall, so the setting records the user's choice while the
            // download is still pending.
            AppSettings.BrowserSettings.setUserAdBlockEnabled(checked)
            // When the switch is unchecked, the screen falls back to the base rules. It marks the
            // filter as installed, clears filter content in AdBlockManager and WebKitHelper, sets
            // changedbyuser, and turns off AdCleanerInstalled, which the `is` branch of
            // onCheckBoxChanged checks.
            if (checked) {
                checkAndInstall()
            } else {
                //关闭强规则的时候，我们把使用默认基础规则
                AppSettings.BrowserSettings.setAdFilterInstalled(true)
                AppSettings.BrowserSettings.setUserAdBlockEnabled(false)
                if(AdBlockManager.isFilterInstalled()){
                    AdBlockManager.setFilterContent(null)
                    if(QwSdkManager.useSystemWebView()) WebKitHelper.setAdFilterContent(null)
                }
                PrefsUtil.setBoolean(this, "changedbyuser", true)
                PrefsUtil.setBoolean(this, "AdCleanerInstalled", false)
                refreshLoadingState()
            }
        }
    }

    /**
     * Matches the portrait orientation requested in onCreate.
     */
    override fun isPortrait(): Boolean {
        return true
    }
}
