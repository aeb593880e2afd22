/*
 * Builds the download settings screen from a layout with two switches, a task-limit row and a
 * download-path row, each filled from AppSettings when the activity is created. The limit row
 * opens a dialog, and closing that dialog re-reads the stored limit to refresh the row's summary.
 * The path row starts a selector activity with request code 1, and onActivityResult re-reads the
 * stored path when that code comes back. Summaries are always re-read from AppSettings and never
 * taken from the dialog or the result intent. The screen is fixed to portrait.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qihoo.browser.ViewIds
import com.qihoo.browser.AppContext
import com.qihoo.browser.util.ActivityHelper
import com.qihoo.browser.util.ToastHelper
import com.qihoo.browser.browser.download.ui.DownloadPathSelectorActivity
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.DownloadCountLimitAdjuster
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.theme.models.ThemeModel
import com.truefruit.browser.R

class SettingDownloadActivity : SettingBaseActivity(), CheckBoxChangeListener {

    companion object {
        private val TAG = SettingDownloadActivity::class.java.name
    }
    /**
     * The four view getters feed SettingBaseActivity with this screen's back button, scroll
     * container, title and main-page label. They look views up in the layout that onCreate
     * installs, so they only find them after setContentView has run.
     */
    override fun getBackView(): View {
        return findViewById<TextView>(ViewIds.back)
    }

    override fun getScrollView(): ScrollViewWithShadow {
        return findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)
    }

    /**
     * The title id comes from the com.bun.miitmdid R class, and the annotation silences lint's
     * cast check on this lookup.
     */
    @SuppressLint("WrongViewCast")
    override fun getTitleView(): TextView {
        return findViewById<TextView>(com.bun.miitmdid.R.id.title)
    }

    override fun getMainPageView(): TextView {
        return findViewById<TextView>(ViewIds.setting_main_page)
    }

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        curModel.getThemeType()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is requested here, and isPortrait below also reports true.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setContentView(R.layout.ne)
        val title = findViewById<View>(com.bun.miitmdid.R.id.title) as TextView
        title.setText(resources.getString(R.string.aas))

        // The helper's listener may be null, and it is passed to the scroll view unchanged.
        var scrollTouch : View.OnTouchListener? = ScrollTouchHelper.createTouchListener(findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview), null)
        findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)!!.setOnTouchListener(scrollTouch)

        val mDWebViewSniffPref = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_sniff)!!
        mDWebViewSniffPref.setTitle(R.string.aav)
        // The switch starts from the stored sniff flag, and its toggles are reported to
        // onSwitchChanged in this activity.
        mDWebViewSniffPref.setOriginalChecked(AppSettings.BrowserSettings.isDownloaderSniffEnabled())
        mDWebViewSniffPref.setKey("pref_downloader_sniff")
        mDWebViewSniffPref.setOnCheckBoxPreferenceChangeListener(this)
        mDWebViewSniffPref.setDividerVisible(false)

        val downloaderTask = findViewById<ListPreference>(ViewIds.setting_download_task_limite)!!
        downloaderTask.setTitle(R.string.aaw)
        // The summary is built from the stored limit; see buildLimitSummary for the format.
        downloaderTask.setSummary(buildLimitSummary())
        downloaderTask.setOnClickListener {
            showLimitDialog()
        }
        downloaderTask.setDividerVisible(false)

        val downloadPath = findViewById<ListPreference>(ViewIds.setting_download_path)!!
        downloadPath.setTitle(R.string.aau)
        downloadPath.setSummary(AppSettings.BrowserSettings.getDownloadPath())
        downloadPath.setOnClickListener {
            // The event is logged before the storage check, so taps that end at the toast are
            // counted too.
            DottingUtil.onEvent(AppContext.getApplication(), "Bottombar_bottom_menu_xzml")
            // If external storage is not mounted, a toast is shown and the selector is never
            // opened.
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                ToastHelper.getInstance().show(AppContext.getCurrentContext(), R.string.lk)
                return@setOnClickListener
            }
            val intent = Intent(this, DownloadPathSelectorActivity::class.java)
            intent.putExtra("changeDir", true)
            // Request code 1 must match the check in onActivityResult, or the path summary will
            // not refresh.
            startActivityForResult(intent, 1)
        }
        downloadPath.setDividerVisible(false)

        val m3u8TransToMp4 = findViewById<CheckBoxSwitchPreference>(ViewIds.m3u8_trans_to_mp4)!!
        m3u8TransToMp4.setTitle(R.string.aat)
        m3u8TransToMp4.setOriginalChecked(AppSettings.BrowserSettings.isM3u8TransToMp4Enabled())
        m3u8TransToMp4.setKey("m3u8_trans_to_mp4")
        m3u8TransToMp4.setOnCheckBoxPreferenceChangeListener(this)
        m3u8TransToMp4.setDividerVisible(false)
    }

    /**
     * A stored limit of 5 gets the default label, giving "默认(5个)". Any other value, for example 3,
     * gives only "3个".
     */
    private fun buildLimitSummary(): String {
        if (AppSettings.BrowserSettings.getDownloadTaskLimit() == 5) {
            return "默认(${AppSettings.BrowserSettings.getDownloadTaskLimit()}个)"
        }
        return "${AppSettings.BrowserSettings.getDownloadTaskLimit()}个"
    }

    override fun onSwitchChanged(view: LinearLayout?,isChecked : Boolean) {
    }

    override fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, responseCode, intent)
        // The summary is refreshed whatever the response code is, so a cancelled pick simply shows
        // the stored path again.
        if (1 == requestCode) {
            val downloadPath = findViewById<ListPreference>(ViewIds.setting_download_path)!!
            downloadPath.setSummary(AppSettings.BrowserSettings.getDownloadPath())
        }
    }

    private fun showLimitDialog() {
        val customDialog = CustomDialog(this)
        customDialog.setTitle(R.string.aaw)
        val countAdjust = DownloadCountLimitAdjuster(this)
        // The adjuster's view is set up before it is placed into the dialog.
        countAdjust.initView()
        customDialog.addContentView(countAdjust)
        customDialog.setBottomGone()
        // The row summary changes only when the dialog is dismissed, and only by reading the limit
        // back from AppSettings.
        customDialog.setOnDismissListener(
            SlideBaseDialog.OnDismissListener {
                findViewById<ListPreference>(ViewIds.setting_download_task_limite)!!.setSummary(buildLimitSummary())
            }
        )
        customDialog.showOnce("DownloadLimit")
    }

    override fun isPortrait(): Boolean {
        return true
    }

    override fun onDestroy() {
        // ActivityHelper is told about the destroy before the base class tears the activity down.
        ActivityHelper.onActivityDestroy(this)
        super.onDestroy()
    }
}
