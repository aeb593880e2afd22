/*
 * Runs the browser's main settings screen: onCreate sets each preference row's title, hides its
 * divider and sets this activity as its click listener, and onClick sends each clicked view id to
 * a sub-screen, an analytics event or an action. One onClick branch runs a manual update check. It
 * creates a ProgressDialog kept in progressDialog and registers updateListener with the
 * UpdateManager singleton, whose callbacks later close that dialog through applyUpdateResultView
 * or open showUpdateDialog. Another branch asks for confirmation and then rewrites many stored
 * preferences in resetSettings. When the home-page sub-screen returns RESULT_OK, finish also
 * brings BrowserActivity back to the top.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.qihoo.browser.BrowserActivity
import com.qihoo.browser.ImageLoadConfig
import com.qihoo.browser.ViewIds
import com.qihoo.browser.browser.autofill.AutofillManager
import com.qihoo.browser.browser.autofill.ui.AccountManagerActivity
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.dialog.DialogUtil
import com.qihoo.browser.dialog.ProgressDialog
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.file.FileOpener
import com.qihoo.browser.homepage.foldscreen.ExpandScreenHeader
import com.qihoo.browser.settings.BrowserSettings
import com.qihoo.browser.settings.DefaultBrowserUtil
import com.qihoo.browser.settings.PrefsUtil
import com.qihoo.browser.AppContext
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.updater.BrowserUpdateInfo
import com.qihoo.browser.updater.UpdateManager
import com.qihoo.browser.util.ActivityHelper
import com.qihoo.browser.util.ChannelDemand
import com.qihoo.browser.util.CommonUtils
import com.qihoo.browser.util.SystemInfo
import com.qihoo.browser.util.ToastHelper
import com.qihoo.common.base.LogUtils
import com.truefruit.browser.R
import java.io.File

class SettingActivity : SettingBaseActivity(), View.OnClickListener {

    /**
     * Holds the dialog made by the latest update-check click and is read by updateListener's
     * callbacks. It stays null until that click, so callbacks arriving earlier leave the UI alone,
     * because applyUpdateResultView skips a null dialog and dismiss is a safe call.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Set only by showUpdateProgress. applyUpdateResultView measures from it how long the progress
     * dialog has been visible.
     */
    private var startTime: Long = 0

    companion object {
        /**
         * Request code for SettingMainPageActivity. onActivityResult matches it to decide whether
         * finish should return to BrowserActivity.
         */
        private var MAIN_PAGE_REQUEST_CODE = 101
        private val TAG = SettingActivity::class.java.name

        /**
         * Opens the feedback web page in SingleTabActivity. The URL is a fixed page address with
         * the parameter string from CommonUtils.getUrlParams appended directly after it, so that
         * string must carry its own separator. The extras hide the title and ask for portrait.
         */
        fun openFeedback(context: Context) {
            // 打开意见反馈页
            val fankuiUrl = StringBuffer()
            val passportParams = CommonUtils.getUrlParams(context)
            fankuiUrl.append("https://h5.feedback.example/feedback.html").append(passportParams)
            LogUtils.Logger.d(TAG, "ABOUT_AND_FEED_BACK url : "+fankuiUrl.toString())
            val intent = Intent(context, SingleTabActivity::class.java)
            intent.putExtra("extra_url", fankuiUrl.toString())
            intent.putExtra("extra_show_title", false)
            intent.putExtra("SCREEN_ORIENTATION_PORTRAIT", true)
            context.startActivity(intent)
        }

    }

    /**
     * These four overrides hand the base activity the back, scroll, title and main-page views it
     * works with. Each override casts the found view, so a layout without a view of that id or
     * type fails here.
     */
    override fun getBackView(): View {
        return findViewById(ViewIds.back) as TextView
    }

    override fun getScrollView(): ScrollViewWithShadow {
        return findViewById(ViewIds.setting_pages_scrollview) as ScrollViewWithShadow
    }

    @SuppressLint("WrongViewCast")
    override fun getTitleView(): TextView {
        return findViewById(R.id.title) as TextView
    }

    override fun getMainPageView(): TextView {
        return findViewById(ViewIds.setting) as TextView
    }

    /**
     * Receives the results of an update check started from onClick. Every branch acts on the
     * shared progressDialog, so the results only show if a check was started from this screen.
     */
    private val updateListener = object : UpdateManager.UpdateListener(){
        /**
         * 成功的检测或者下载了当前需要安装的安装包
         */
        override fun onSuccess(autoStartDownloadWhenConn3G: Boolean, complete: Boolean) {
            LogUtils.Logger.info(TAG,"manual update.complete:$complete")
            // 完成后没有更新直接退出更新flow
            if (!autoStartDownloadWhenConn3G && !complete) {
                val iconRes = if (ThemeModeManager.getInstance().isNightMode()) R.drawable.b1c else R.drawable.b1b
                applyUpdateResultView(progressDialog, iconRes, R.string.aj8)
            }
        }

        /**
         * 检测版本或者下载安装包过程中出现错误
         */
        override fun onError(startfromSettion: Boolean, errMsg: String) {
            LogUtils.Logger.info(TAG,"manual update.error:$errMsg")
            // The icon follows the current night mode, and the message reports that the check
            // failed.
            val iconRes = if (ThemeModeManager.getInstance().isNightMode()) R.drawable.b1c else R.drawable.b1b
            applyUpdateResultView(progressDialog, iconRes, R.string.update_check_failed)
        }

        /**
         * 当前会走这个接口来获取到BrowserUpdateInfo
         */
        override fun onResult(startfromSettion: Boolean, info: BrowserUpdateInfo?) {
            // A non-null info means an update exists. The progress dialog is closed at once, and
            // the update dialog plus the new-version flags replace it.
            if (info != null) {
                progressDialog?.dismiss()
                showUpdateDialog(info)
                BrowserSettings.setNewVersionAvailable(true)
                // The about and menu red-dot tips are turned on again only when the reported
                // version name is non-empty and differs from the stored one, so a repeat check for
                // the same version does not bring back tips the user has already cleared.
                if (!TextUtils.isEmpty(info.versionName) && !TextUtils.equals(info.versionName, BrowserSettings.getNewVersionName())) {
                    BrowserSettings.setNewVersionName(info.versionName)
                    BrowserSettings.setAboutNewTipVisible(true)
                    BrowserSettings.setMenuNewTipVisible(true)
                }
                findViewById<ListPreference>(ViewIds.version).setNewViewVisible(true)
            } else {
                //更新结果，什么都没检测到，隐藏动画显示版本号
                val iconRes = if (ThemeModeManager.getInstance().isNightMode()) R.drawable.a92 else R.drawable.a91
                applyUpdateResultView(progressDialog, iconRes, R.string.aj1)
                BrowserSettings.setNewVersionAvailable(false)
                findViewById<ListPreference>(ViewIds.version).setSummary(SystemInfo.getVersionName())
                findViewById<ListPreference>(ViewIds.version).setNewViewVisible(false)
            }
        }
    }

    /**
     * 设置检测版本完成后的显示
     */
    private fun applyUpdateResultView(dialog: ProgressDialog?, iconRes: Int, messageRes: Int) {
        if (dialog != null) {
            val elapsed = System.currentTimeMillis() - startTime
            var time: Long = 2000
            //不足2秒时补足到2秒，否则延迟0.1秒
            if(elapsed <= time) {
                time = time - elapsed
            } else {
                time = 100
            }
            dialog.clearAnimation()
            dialog.setImageResource(iconRes)
            dialog.setUpdateMsg(messageRes)
            dialog.postDelayed({ dialog.dismiss() }, time)
        }
    }

    /**
     * If starting an activity for DefaultBrowserUtil.REQUEST_CODE fails, the system settings
     * screen opens instead. Failures for any other request code get only the base handling.
     */
    override fun onActivityStartFail(exception: Exception, requestCode: Int) {
        super.onActivityStartFail(exception, requestCode)
        when(requestCode) {
            DefaultBrowserUtil.REQUEST_CODE -> {
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }
    }

    /**
     * Recolors the two divider lines, the restore-default background and three text views for
     * night or day mode. Each mode picks its own fixed text color, which is applied to all three
     * text views at the end.
     */
    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        val tvColor: Int
        if(curModel.isNightMode()){
            findViewById<View>(ViewIds.setting_line_1).setBackgroundColor(resources.getColor(R.color.i7))
            findViewById<View>(ViewIds.setting_line_2).setBackgroundColor(resources.getColor(R.color.i7))
            findViewById<TextView>(ViewIds.setting_restore_default).setBackgroundResource(R.drawable.d3)
            tvColor = 0xff164379.toInt()
        }else {
            findViewById<View>(ViewIds.setting_line_1).setBackgroundColor(resources.getColor(R.color.i6))
            findViewById<View>(ViewIds.setting_line_2).setBackgroundColor(resources.getColor(R.color.i6))
            findViewById<TextView>(ViewIds.setting_restore_default).setBackgroundResource(R.drawable.d2)
            tvColor = 0xff2D85F0.toInt()
        }
        findViewById<TextView>(ViewIds.tv_1).setTextColor(tvColor )
        findViewById<TextView>(ViewIds.tv_2).setTextColor(tvColor )
        findViewById<TextView>(ViewIds.tv_3).setTextColor(tvColor )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The orientation is locked to portrait here, in line with isPortrait returning true.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.ni)
        findViewById<View>(R.id.gl).setOnClickListener(this)
        val title = findViewById<View>(R.id.title) as TextView
        title.text = resources.getString(R.string.c3)

        // The touch helper is built for this same scroll view and passed null as its second
        // argument.
        findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview).
        setOnTouchListener(ScrollTouchHelper.createOnTouchListener(findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview), null))

        val mainPage = findViewById<ListPreference>(ViewIds.setting_main_page)
        mainPage.setTitle(R.string.abb)
        mainPage.setOnClickListener(this)
        mainPage.setDividerVisible(false)
        val search = findViewById<ListPreference>(ViewIds.setting_search)
        search.setTitle(R.string.ac0)
        search.setOnClickListener(this)
        search.setDividerVisible(false)
        val webBrowser = findViewById<ListPreference>(ViewIds.setting_web_browser)
        webBrowser.setTitle(R.string.acm)
        webBrowser.setOnClickListener(this)
        webBrowser.setDividerVisible(false)
        val adFilter = findViewById<ListPreference>(ViewIds.setting_ad_filter)
        adFilter.setTitle(R.string.aag)
        adFilter.setOnClickListener(this)
        adFilter.setDividerVisible(false)
        // A channel setting can hide the ad-filter row. The row is only made GONE, so it still
        // exists and keeps its click listener.
        if (ChannelDemand.isAdFilterHidden()) {
            adFilter.visibility = View.GONE
        }
        val videoPlay = findViewById<ListPreference>(ViewIds.setting_video_play)
        videoPlay.setTitle(R.string.acl)
        videoPlay.setOnClickListener(this)
        videoPlay.setDividerVisible(false)
        val download = findViewById<ListPreference>(ViewIds.setting_download)
        download.setTitle(R.string.aas)
        download.setOnClickListener(this)
        download.setDividerVisible(false)
        val message = findViewById<ListPreference>(ViewIds.setting_message)
        message.setTitle(R.string.abm)
        message.setOnClickListener(this)
        message.setDividerVisible(false)
        val pwd = findViewById<ListPreference>(ViewIds.setting_pwd)
        pwd.setTitle(R.string.aaf)
        pwd.setOnClickListener(this)
        pwd.setDividerVisible(false)
        val extend = findViewById<ListPreference>(ViewIds.setting_extend)
        extend.setTitle(R.string.aax)
        extend.setOnClickListener(this)
        extend.setDividerVisible(false)
        val defaultBrowser = findViewById<ListPreference>(ViewIds.setting_default_browser)
        defaultBrowser.setTitle(R.string.aar)
        defaultBrowser.setOnClickListener(this)
        defaultBrowser.setDividerVisible(false)
        val clearTrace = findViewById<ListPreference>(ViewIds.setting_clear_trace)
        clearTrace.setTitle(R.string.aao)
        clearTrace.setOnClickListener(this)
        clearTrace.setDividerVisible(false)
        val feedback = findViewById<ListPreference>(ViewIds.feedback)
        feedback.setTitle(R.string.ab9)
        feedback.setOnClickListener(this)
        feedback.setDividerVisible(false)
        val version = findViewById<ListPreference>(ViewIds.version)
        version.setTitle(R.string.ack)
        // The installed version name appears as the summary only when no newer version is
        // recorded. The "new" badge mirrors the same stored flag.
        if(!BrowserSettings.isNewVersionAvailable()) {
            findViewById<ListPreference>(ViewIds.version).setSummary(SystemInfo.getVersionName())
        }
        version.setNewViewVisible(BrowserSettings.isNewVersionAvailable())
        version.setOnClickListener(this)
        version.setDividerVisible(false)
        val about = findViewById<ListPreference>(ViewIds.about)
        about.setTitle(R.string.aad)
        about.setOnClickListener(this)
        about.setDividerVisible(false)
        val restoreDefault = findViewById<TextView>(ViewIds.setting_restore_default)
        restoreDefault.setOnClickListener(this)
    }

    /**
     * Clicks are dropped while isOnResumed is false. Among other things, this keeps a second tap
     * from launching a screen twice while a transition is under way.
     */
    override fun onClick(v: View) {
        if(!isOnResumed) {
            return
        }
        when (v.id) {
            R.id.gl -> finish()
            R.id.`is` -> {
                DottingUtil.onEvent("laboratory_ad_click")
                startActivity(Intent(this, SettingAdFilterInstallActivity::class.java))
            }
            R.id.pe -> startActivity(Intent(this, SettingWebBrowserActivity::class.java))
            // Started for a result, so onActivityResult can record whether the home page was
            // changed.
            R.id.b5y -> startActivityForResult(Intent(this, SettingMainPageActivity::class.java), MAIN_PAGE_REQUEST_CODE)//启动设置了首页后，回到browseractivity主动关闭自己和它启动的子页面
            R.id.b6y -> startActivity(Intent(this, SettingSearchActivity::class.java))
            R.id.b70 -> startActivity(Intent(this, SettingVideoPlayActivity::class.java))
            R.id.b71 -> startActivity(Intent(this, SettingDownloadActivity::class.java))
            R.id.b77 -> { DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_Set_clear")
                startActivity(Intent(this, SettingClearTraceActivity::class.java))
            }
            R.id.b72 -> { DottingUtil.onEvent(AppContext.getContext(), "Set_Message_Click")
                startActivity(Intent(this, SettingMessageActivity::class.java))
            }
            R.id.b78 -> {
                val STATS_EVENT_ABOUT_AND_FEED_BACK = "Bottombar_bottom_menu_About_feedback"
                DottingUtil.onEvent(AppContext.getContext(), STATS_EVENT_ABOUT_AND_FEED_BACK)
                openFeedback(this)
            }
            R.id.b79 -> {
                val STATS_EVENT_CHECK_UPGRADE = "Bottombar_bottom_menu_CheckUpgrade"
                DottingUtil.onEvent(AppContext.getContext(), STATS_EVENT_CHECK_UPGRADE)
                // A new dialog is created on every click and replaces progressDialog. From then
                // on, listener callbacks act on this newest dialog.
                val dialog = ProgressDialog(this)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)
                progressDialog = dialog
                val updateManager = UpdateManager.getInstance()
                val nowinfo = updateManager.getDownloadedInfo()
                // If an installer was already downloaded, the update dialog opens directly,
                // without registering the listener or showing progress.
                if (nowinfo != null) {
                    //已经下载好的直接检测是否需要更新
                    showUpdateDialog(nowinfo)
                } else {
                    //有需要重新检测
                    UpdateManager.getInstance().addListener(updateListener)
                    // showUpdateProgress must run before any result arrives, because it sets
                    // startTime for the two-second minimum.
                    showUpdateProgress()
                    // A new check starts only when none is running. If one is already in progress,
                    // the listener just added still receives its result.
                    if (!updateManager.isChecking()) {
                        UpdateManager.getInstance().checkUpdate()
                    }
                }
                //清空菜单,设置和点进设置都需要清空
                BrowserSettings.setMenuNewTipVisible(false)
            }
            R.id.b7_ -> {
                val STATS_EVENT_SET_ABOUT = "Set_AboutUs_Click"
                DottingUtil.onEvent(AppContext.getContext(), STATS_EVENT_SET_ABOUT)
                startActivity(Intent(this, SettingAboutActivity::class.java))
                //清空设置里面的about需要的红点
                BrowserSettings.setAboutNewTipVisible(false)
            }
            R.id.b73 -> startActivity(Intent(this, AccountManagerActivity::class.java))
            R.id.b74 -> {
                val STATS_EVENT_SET_EXTEND = "Set_Extend_Click"
                DottingUtil.onEvent(AppContext.getContext(), STATS_EVENT_SET_EXTEND)
                startActivity(Intent(this, SettingExtendFunctionActivity::class.java))
            }
            R.id.b76 -> { val STATS_EVENT_BROWSER_DEFAULT_SWITCHER_NEWS = "Set_default_Switcher_Click"
                // If this call fails to start its activity under DefaultBrowserUtil.REQUEST_CODE,
                // onActivityStartFail falls back to system settings.
                DefaultBrowserUtil.setDefaultBrowser(this)
                DottingUtil.onEvent(AppContext.getContext(), STATS_EVENT_BROWSER_DEFAULT_SWITCHER_NEWS)
            }// 设置浏览器为默认浏览器
            R.id.b7a -> {
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_Set_default_browser")
                // Asks for confirmation before restoring defaults. Only the positive button resets
                // settings, leaves full screen and shows a toast. The negative button only closes
                // the dialog.
                val dialog = CustomDialog(this)
                dialog.setTitle(R.string.a6g)
                dialog.setMessage(R.string.a6f)
                dialog.setPositiveButton(R.string.a8v, object : SlideBaseDialog.OnButtonClickListener {
                    override fun onClick(dialog: SlideBaseDialog, which: Int) {
                        DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_Set_default_browser")
                        resetSettings()//恢复默认
                        changeFullScreen(false)
                        ToastHelper.getInstance().showToast(AppContext.getContext(), R.string.a9h)
                        dialog.dismiss()
                    }
                })
                dialog.setNegativeButton(R.string.dz, SlideBaseDialog.OnButtonClickListener { slideDialog, _ -> slideDialog.dismiss() })
                dialog.changeButtonPostion()
                dialog.showOnce("Setting_SetDefault_Dialog")
            }
            else -> {
            }
        }
    }

    /**
     * Writes default values into stored browser settings and resets the theme, the home-page mode
     * and the autofill state. setAdvancedPrivacy is called twice, and the later call wins, so the
     * final value is getDefaultAdvancedPrivacy().
     */
    private fun resetSettings() {
        BrowserSettings.setFontSizeCustomized(false)
        BrowserSettings.setAdvancedPrivacy(false)
        BrowserSettings.setFontSizeConfig(-1, 0, 0, 0)
        BrowserSettings.setImageLoadEnabled(true)
        BrowserSettings.setTextZoom(100)
        BrowserSettings.setUserAgent(getString(R.string.a6i))
        BrowserSettings.setPageLoadEnabled(true)
        BrowserSettings.setCustomStoragePath(false)
        BrowserSettings.setPcMode(false)
        BrowserSettings.setBrowseMode(1)
        BrowserSettings.setPushEnabled(true)
        BrowserSettings.setShortcutNotificationEnabled(true)
        BrowserSettings.setRotationEnabled(true)
        BrowserSettings.setImageLoadMode(ImageLoadConfig.ImageLoadMode.Enable)
        BrowserSettings.resetKillBackground()
        // Applies the default theme, which triggers the theme-change path of any listening screen,
        // onThemeChanged here included.
        ThemeModeManager.getInstance().applyTheme(ThemeModel.getDefault(), true, null)
        BrowserSettings.setHomepageMode(ImageLoadConfig.HomepageMode.Default, false)
        // Clears the header's kept home-page mode so it is read again after the stored mode is
        // reset above.
        ExpandScreenHeader.homepageMode = null
        com.qihoo360.newssdk.NewsSDK.setStaggerMode(false)

        BrowserSettings.setAdvancedPrivacy(BrowserSettings.getDefaultAdvancedPrivacy())

        BrowserSettings.setWaterfallEnabled(true)

        // Marks the ad-mark component as installed before its mode is set.
        PrefsUtil.put(this, "AdMarkInstalled", true)
        BrowserSettings.setAdMarkMode(1)

        BrowserSettings.setAutoNightMode(false)

        BrowserSettings.setAdBlockEnabled(true)

        BrowserSettings.setIncognitoMode(false)

        BrowserSettings.setFlowSecurityEnabled(true)

        BrowserSettings.setMobileAutoDownload(true)

        BrowserSettings.setAutoDownloadMultimedia(true)

        BrowserSettings.setCloseProtection(true)

        AutofillManager.setEnabled(false)

        BrowserSettings.setMultiWindowMode(0)

        BrowserSettings.setMultiWindowSort(0)

        BrowserSettings.setMultiWindowCount(0)

        BrowserSettings.setWebRenderMode(3.0f)

        BrowserSettings.setSnifferEnabled(true)

    }

    /**
     * Records the start time before showing the dialog, so applyUpdateResultView can work out the
     * remaining display time. showOnce is given a fixed key.
     */
    private fun showUpdateProgress() {
        startTime = System.currentTimeMillis()
        LogUtils.Logger.info(TAG , "manual update.start.")
        progressDialog?.showOnce("SettingAbout_UpdateProgressDialog")
    }

    /**
     * 判断该安装包是否可用
     */
    private fun isUpdateFileValid(info: BrowserUpdateInfo?): Boolean {
        if (info != null) {
            if (info.isDownloadComplete && !TextUtils.isEmpty(info.filePath)) {
                val file = File(info.filePath)
                if (file.exists() && java.lang.Long.toString(file.length()) == info.fileSize) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 显示更新dialog
     */
    fun showUpdateDialog(result: BrowserUpdateInfo) {
        // Marks the check as manual and records that the update dialog was shown before the dialog
        // opens.
        val updateManager = UpdateManager.getInstance()
        updateManager.setManualCheck(true)
        BrowserSettings.setUpdateDialogShown(true)
        DialogUtil.createUpdateDialog(this, result.versionName,
                result.description, result.extraInfo, object : DialogUtil.DialogButtonListener {
            override fun onPositive(dialogInterface: SlideBaseDialog) {
                // Prefers the installer described by this result. Failing that, it uses the
                // manager's latest valid installer. Only when neither is valid does it start a new
                // download.
                if (isUpdateFileValid(result)) {
                    //如果安装包有效，直接安装
                    FileOpener.openFile(AppContext.getContext(), result.filePath)
                } else {
                    val info = UpdateManager.getInstance().getLatestInfo()
                    if (info != null && isUpdateFileValid(info)) {
                        //使用该模块最新的安装包
                        FileOpener.openFile(AppContext.getContext(), info.filePath)
                    } else {
                        //重新下载
                        UpdateManager.getInstance().removeListener(updateListener)
                        UpdateManager.getInstance().startDownload()
                        ToastHelper.getInstance().show(this@SettingActivity, R.string.kn)
                    }
                }
            }

            override fun onNegative(dialogInterface: SlideBaseDialog) {
                //忽略这个版本
                UpdateManager.ignoreVersion(result)
            }

        }).showOnce("SettingAbout_updateDialog")

    }

    /**
     * Set only when the home-page sub-screen returns. It stays true after that, so every later
     * finish call reopens BrowserActivity.
     */
    private var resultOk: Boolean = false
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(MAIN_PAGE_REQUEST_CODE == requestCode) {
            this.resultOk = resultCode == RESULT_OK
        }
    }

    /**
     * After the normal finish, a true resultOk starts BrowserActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. This closes the activities above an existing BrowserActivity in the
     * task, and the zero transitions hide the switch.
     */
    override fun finish() {
        super.finish()
        if(resultOk) {
            val intent = Intent(this, BrowserActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    override fun onDestroy() {
        ActivityHelper.releaseActivity(this)
        // The UpdateManager singleton keeps listeners across screens. Removing this inner listener
        // stops callbacks from reaching views after the activity is destroyed.
        UpdateManager.getInstance().removeListener(updateListener)
        super.onDestroy()
    }

    override fun isPortrait(): Boolean {
        return true
    }
}
