/*
 * Builds the web-browsing settings screen. onCreate binds each row to a value read from
 * BrowserSettings, then routes switch rows to onSwitchChanged and list rows to onClick. Switch
 * changes are written back to BrowserSettings, and some also log an event through DottingUtil.
 * List rows open a dialog or another activity. The dialogs refresh their row's summary when they
 * are dismissed, and the custom UA screen's result (request code 61) does the same. The summary
 * text comes from three computed properties that re-read BrowserSettings on every access.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qihoo.browser.AppContext
import com.qihoo.browser.ViewIds
import com.qihoo.browser.cloudconfig.items.WebPreloadNextModel
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.CheckBoxTickPreference
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.dialog.DialogUtil
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.BrowserSettings
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.ActivityHelper
import com.qihoo.browser.util.SystemUtils
import com.truefruit.browser.R

class SettingWebBrowserActivity : SettingBaseActivity(), View.OnClickListener, CheckBoxChangeListener {

    /**
     * These overrides give SettingBaseActivity its views. Each call looks the view up again with
     * findViewById instead of caching it, so the overrides only work after setContentView in
     * onCreate has run.
     */
    override fun getMainPageView(): TextView = findViewById<TextView>(ViewIds.setting_web_browser)

    override fun getBackView(): View = findViewById<TextView>(ViewIds.back)

    override fun getScrollView(): ScrollViewWithShadow = findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)

    @SuppressLint("WrongViewCast")
    override fun getTitleView(): TextView = findViewById<TextView>(com.bun.miitmdid.R.id.title)

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        curModel.getThemeType()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is locked here, and isPortrait at the end of the class reports the same.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.nl)
        // This uses the same title lookup as getTitleView.
        findViewById<TextView>(com.bun.miitmdid.R.id.title).text = resources.getString(R.string.acm)

        val pagesScrollView = findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)
        pagesScrollView.setOnTouchListener(ScrollTouchHelper.createTouchListener(pagesScrollView, null))

        // 根据网页变色
        val changeColorPref = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_change_color_with_webpage)
        changeColorPref.setTitle(R.string.acz)
        // Every switch row follows the same steps: it takes a title and a key, reads its initial
        // tick from the matching BrowserSettings getter, and registers this activity as its
        // listener. Toggles therefore arrive in onSwitchChanged.
        changeColorPref.originalChecked = BrowserSettings.isAutoChangeTopbarColor()
        changeColorPref.key = "chameleon_plugin_install"
        changeColorPref.setOnCheckBoxPreferenceChangeListener(this)
        changeColorPref.setDividerVisible(false)

        // 文字尺寸
        val textSizePref = findViewById<ListPreference>(ViewIds.setting_text_size)
        textSizePref.setTitle(R.string.acv)
        // The summary is computed once here. It is set again only from the font-size dialog's
        // dismiss listener in onClick.
        textSizePref.setSummary(textSizeSummary)
        textSizePref.setOnClickListener(this)
        textSizePref.setDividerVisible(false)

        // UA设置
        val uaPref = findViewById<ListPreference>(ViewIds.setting_ua)
        uaPref.setTitle(R.string.acy)
        uaPref.setSummary(uaSummary)
        uaPref.setOnClickListener(this)
        uaPref.setDividerVisible(false)

        // 恢复之前浏览的网页
        val restorePref = findViewById<ListPreference>(ViewIds.setting_restore_before_webpage)
        restorePref.setTitle(R.string.acu)
        restorePref.setSummary(restoreSummary)
        // Unlike the other list rows, this row is given a key.
        restorePref.key = "pref_restore_last_unclosed_tab"
        restorePref.setOnClickListener(this)
        restorePref.setDividerVisible(false)

        // 翻页模式设置
        val gesturePref = findViewById<ListPreference>(ViewIds.setting_gesture)
        // This row gets no summary. Tapping it opens SettingFlipModeActivity, and nothing here
        // updates the row when that screen returns.
        gesturePref.setTitle(R.string.acr)
        gesturePref.setOnClickListener(this)
        gesturePref.setDividerVisible(false)

        // 自适应屏幕
        val adaptivePref = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_adaptive_screen)
        adaptivePref.setTitle(R.string.acn)
        adaptivePref.key = "auto_fit_screen"
        adaptivePref.originalChecked = BrowserSettings.isAutoFitScreen()
        adaptivePref.setOnCheckBoxPreferenceChangeListener(this)
        adaptivePref.setDividerVisible(false)

        // 云加速
        val accelerateCloudPref = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_cloud_accelerate)
        accelerateCloudPref.setTitle(R.string.acp)
        accelerateCloudPref.originalChecked = BrowserSettings.isCdnAcceleratorEnabled()
        accelerateCloudPref.key = "pref_cdn_accelerator_switcher"
        accelerateCloudPref.setOnCheckBoxPreferenceChangeListener(this)
        accelerateCloudPref.setDividerVisible(false)

        // 自动换行
        val autoWrapPref = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_auto_wrap)
        autoWrapPref.setTitle(R.string.aco)
        autoWrapPref.key = "page_text_wrap"
        autoWrapPref.originalChecked = BrowserSettings.isPageTextWrap()
        autoWrapPref.setOnCheckBoxPreferenceChangeListener(this)
        autoWrapPref.setDividerVisible(false)

        // 翻页动画
        val turnPageAnimPref = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_turn_page_anim)
        turnPageAnimPref.setTitle(R.string.acx)
        turnPageAnimPref.key = "pref_web_flip_anim_effect"
        turnPageAnimPref.originalChecked = BrowserSettings.isWebFlipAnimEnabled()
        turnPageAnimPref.setOnCheckBoxPreferenceChangeListener(this)
        turnPageAnimPref.setDividerVisible(false)

        // 网页字体随系统
        val fontFollowSystemPref = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_font_following_system)
        fontFollowSystemPref.setTitle(R.string.acq)
        fontFollowSystemPref.key = "pref_webpage_font_follow_system"
        fontFollowSystemPref.originalChecked = BrowserSettings.isWebFontFollowSystem()
        fontFollowSystemPref.setOnCheckBoxPreferenceChangeListener(this)
        fontFollowSystemPref.setDividerVisible(false)
        // When SystemUtils.shouldFollowSystemFont() is false the row is hidden. Its stored value
        // is still read and its listener is still attached.
        if(!SystemUtils.shouldFollowSystemFont()){
            fontFollowSystemPref.visibility = View.GONE;
        }

        // 网页翻译提示
        val translateTipPref = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_translate_tip)
        translateTipPref.setTitle(R.string.acw)
        translateTipPref.key = "pref_show_web_translate_remind"
        translateTipPref.originalChecked = BrowserSettings.isShowWebTranslateRemind()
        translateTipPref.setOnCheckBoxPreferenceChangeListener(this)
        translateTipPref.setDividerVisible(false)

        // 预加载下一页
        var preloadNextPref = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_preload_next)
        preloadNextPref.setTitle(R.string.acs)
        preloadNextPref.setSubTitle(R.string.act)
        preloadNextPref.key = "readmode_preload_next"
        preloadNextPref.originalChecked = BrowserSettings.isReadModePreloadNext()
        preloadNextPref.setOnCheckBoxPreferenceChangeListener(this)
        preloadNextPref.setDividerVisible(false)
        // The row is visible only while WebPreloadNextModel.isEnabled() returns true. The check
        // runs once, in onCreate.
        preloadNextPref.visibility = if (WebPreloadNextModel.isEnabled()) View.VISIBLE else View.GONE
    }

    /**
     * The handler dispatches on the raw resource ID of the toggled row. If view is null, or its ID
     * matches no branch, nothing is written.
     */
    override fun onSwitchChanged(view: LinearLayout?, isChecked: Boolean) {
        when (view?.id) {
            R.id.b7n -> {
                BrowserSettings.setAutoFitScreen(isChecked)
            }
            R.id.b7o -> {
                BrowserSettings.setCdnAcceleratorEnabled(isChecked)
            }
            R.id.b7p -> {
                // This builds a one-entry map whose status is "on" or "off", following the new
                // switch state.
                val argMap = hashMapOf<String, String>().apply {
                    val status = if (isChecked) "on" else "off"
                    put("status", status)
                }
                DottingUtil.onEvent(this, "linefeed_switch_clk", argMap)
            }
            R.id.b7q -> {
                BrowserSettings.setWebFlipAnimEnabled(isChecked)
            }
            R.id.b7r -> {
                // The event name is chosen from the new state and is logged before the setting is
                // written.
                DottingUtil.onEvent(
                        this, if (isChecked) {
                    "Bottombar_bottom_menu_Set_FontType_System_OpenWebpage"
                } else {
                    "Bottombar_bottom_menu_Set_FontType_System_ClosedWebpage"
                }
                )
                BrowserSettings.setWebFontFollowSystem(isChecked)
            }
        }
    }

    companion object {
        private val TAG = SettingWebBrowserActivity::class.java.name
    }

    /**
     * The handler dispatches list-row taps by view ID. A null view or an unmatched ID does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.b7k -> {
                // When the font-size dialog closes, the row is found again by ID and its summary
                // is recomputed from the stored text size.
                DialogUtil.showFontSizeDialog(this@SettingWebBrowserActivity, false,
                        object : SlideBaseDialog.OnDialogDismissListener {
                        override fun onDismiss(dialog: SlideBaseDialog) {
                            val textSizePref = findViewById<ListPreference>(ViewIds.setting_text_size)
                            textSizePref.setSummary(textSizeSummary)
                        }
                })
            }
            R.id.a0z -> {
                // The event is logged with the application context, while the activity itself
                // starts SettingFlipModeActivity.
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_PageFlip")
                startActivity(Intent(this@SettingWebBrowserActivity, SettingFlipModeActivity::class.java))
            }
            R.id.b7l -> {
                DottingUtil.onEvent(AppContext.getContext(), "Set_UA_Click")
                showUaDialog()
            }
            R.id.b7m -> {
               showRestoreDialog()
            }
        }
    }

    /**
     * The stored text size is mapped to a label: 80 小 (small), 100 默认 (default), 120 大 (large),
     * 140 较大 (larger), 160 特大 (extra large). Any other value, for example 110, gives an empty
     * summary.
     */
    private val textSizeSummary: String
        get() {
            val curSize = BrowserSettings.getWebTextSize()
            var summary: String = ""
            when (curSize) {
                80 -> summary = "小"
                100 -> summary = "默认"
                120 -> summary = "大"
                140 -> summary = "较大"
                160 -> summary = "特大"
            }
            return summary
        }

    private val uaSummary: String
        get() {
            // The stored UA is compared with "phone" first, then with the a6h string, the same
            // string the PC option in showUaDialog is checked against. "phone" gives acb, a match
            // with a6h gives aca, and any other value, such as a custom UA, gives w5.
            val uaString = BrowserSettings.getUserAgent()
            val summary = when (uaString) {
                "phone" -> resources.getString(R.string.acb)
                resources.getString(R.string.a6h) -> resources.getString(R.string.aca)
                else -> resources.getString(R.string.w5)
            }
            return summary
        }

    private val restoreSummary: String
        get() {
            // Codes 0, 1 and 2 match the values written by CloseStrategyClickListener,
            // OpenStrategyClickListener and AskStrategyClickListener. Any unknown code also shows
            // "always ask".
            return when (BrowserSettings.getRestoreTabStrategy()) {
                0 -> "关闭"
                1 -> "打开"
                2 -> "总是询问"
                else -> "总是询问"
            }
        }

    /**
     * The activity is handed to ActivityHelper.releaseActivity before the base class tears it
     * down.
     */
    override fun onDestroy() {
        ActivityHelper.releaseActivity(this)
        super.onDestroy()
    }

    /**
     * This builds a dialog with up to three tick rows: phone, PC and, above KITKAT, a custom UA
     * row. Each row's initial tick is read from BrowserSettings.getUserAgent().
     */
    private fun showUaDialog() {
        val dialog = CustomDialog(this)
        val view = layoutInflater.inflate(R.layout.dd, null)
        dialog.addContentView(view)
        dialog.setTitle(R.string.ac8)
        BrowserSettings.getUserAgent()
        val phonePref = view.findViewById<CheckBoxTickPreference>(ViewIds.ua_phone)
        phonePref.setTitle(R.string.a6d)
        // The phone row is ticked only when the stored UA is exactly "phone".
        phonePref.originalChecked = isPhoneUa
        phonePref.setOnClickListener(UaPhoneClickListener(phonePref, this, view, dialog))
        phonePref.setDividerVisible(false)

        val pcPref = view.findViewById<CheckBoxTickPreference>(ViewIds.ua_pc)
        pcPref.setTitle(R.string.a6c)
        // The PC row is ticked when the stored UA equals the a6h string, resolved through pcPref's
        // resources.
        pcPref.originalChecked = (BrowserSettings.getUserAgent() == pcPref.resources.getString(R.string.a6h))
        pcPref.setOnClickListener(UaPcClickListener(pcPref, view, dialog))
        pcPref.setDividerVisible(false)

        // On API 19 (KITKAT) and lower the custom row is hidden, which leaves only phone and PC.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            val userPref = view.findViewById<CheckBoxTickPreference>(ViewIds.ua_user)
            userPref.visibility = View.GONE
        } else {
            val userPref = view.findViewById<CheckBoxTickPreference>(ViewIds.ua_user)
            userPref.setTitle(R.string.a6e)
            // The custom row is ticked when the stored UA is neither "phone" nor the a6h string.
            // In that case its summary shows getCustomUserAgent(); otherwise the summary is blank.
            val isUserUaChecked = !(isPhoneUa || BrowserSettings.getUserAgent() == userPref.resources.getString(R.string.a6h))
            view.findViewById<CheckBoxTickPreference>(ViewIds.ua_user).originalChecked = isUserUaChecked
            if (isUserUaChecked) {
                view.findViewById<CheckBoxTickPreference>(ViewIds.ua_user).setSummaryText(BrowserSettings.getCustomUserAgent())
            } else {
                view.findViewById<CheckBoxTickPreference>(ViewIds.ua_user).setSummaryText("")
            }
            userPref.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Request code 61 is the one onActivityResult checks for. The dialog is
                    // dismissed at once, so its dismiss listener refreshes the summary now, and
                    // onActivityResult refreshes it again after the custom UA screen returns.
                    startActivityForResult(Intent(applicationContext, SettingUserUAActivity::class.java), 61)
                    dialog.dismiss()
                }
            })
            userPref.setDividerVisible(false)
        }
        // The dialog shows only a negative button, labelled dz.
        dialog.setOnlyShowNegativeButton()
        dialog.setNegativeButton(R.string.dz)
        // Every way of closing the dialog, whether by a row or by the button, recomputes the UA
        // row's summary from the stored value.
        dialog.setOnDismissListener(object : SlideBaseDialog.OnDialogDismissListener {
            override fun onDismiss(dialog: SlideBaseDialog) {
                val uaPreference = findViewById<ListPreference>(ViewIds.setting_ua)
                uaPreference.setSummary(uaSummary)
            }
        })
        dialog.show()
    }

    private val isPhoneUa: Boolean
        get() = (BrowserSettings.getUserAgent() == "phone")

    /**
     * For request code 61 the UA summary is refreshed whatever the resultCode or data. Other codes
     * are passed only to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            61 -> {
                val uaPreference = findViewById<ListPreference>(ViewIds.setting_ua)
                uaPreference.setSummary(uaSummary)
            }
        }
    }
    /**
     * This builds the restore-tabs dialog. Its three rows each own a listener that writes the
     * strategy code, unticks the other two rows and dismisses the dialog.
     */
    private fun showRestoreDialog(){
        val dialog = CustomDialog(this)
        val view = layoutInflater.inflate(R.layout.d0, null)
        dialog.addContentView(view)
        dialog.setTitle(R.string.acu)
        // The current code is read once to set the initial ticks. For example, a stored 1 ticks
        // only the open row. A code outside 0 to 2 ticks no row, even though restoreSummary shows
        // "always ask" for it.
        val curMode = BrowserSettings.getRestoreTabStrategy()
        val askStrategyPreference = view.findViewById<CheckBoxTickPreference>(ViewIds.strategy_ask)
        askStrategyPreference.setTitle("总是询问")
        askStrategyPreference.originalChecked = (curMode == 2)
        // Each listener receives the inflated view and the dialog, so it can find its siblings by
        // ID and close the dialog itself.
        askStrategyPreference.setOnClickListener(AskStrategyClickListener(askStrategyPreference, curMode, view, dialog))
        askStrategyPreference.setDividerVisible(false)
        val openStrategyPreference = view.findViewById<CheckBoxTickPreference>(ViewIds.strategy_open)
        openStrategyPreference.setTitle("打开")
        openStrategyPreference.originalChecked = (curMode == 1)
        openStrategyPreference.setOnClickListener(OpenStrategyClickListener(openStrategyPreference, curMode, view, dialog))
        openStrategyPreference.setDividerVisible(false)
        val closeStrategyPreference = view.findViewById<CheckBoxTickPreference>(ViewIds.strategy_close)
        closeStrategyPreference.setTitle("关闭")
        closeStrategyPreference.originalChecked = (curMode == 0)
        closeStrategyPreference.setOnClickListener(CloseStrategyClickListener(closeStrategyPreference, curMode, view, dialog))
        closeStrategyPreference.setDividerVisible(false)
        dialog.setOnlyShowNegativeButton()
        dialog.setNegativeButton(R.string.dz)
        // This re-reads restoreSummary on dismissal and picks up the code that the chosen strategy
        // listener stored before calling dismiss().
        dialog.setOnDismissListener(object : SlideBaseDialog.OnDialogDismissListener {
            override fun onDismiss(dialog: SlideBaseDialog) {
                val curPreference = findViewById<ListPreference>(ViewIds.setting_restore_before_webpage)
                curPreference.setSummary(restoreSummary)
            }

        })
        dialog.show()
    }

    /**
     * This matches the portrait lock set in onCreate.
     */
    override fun isPortrait(): Boolean = true
}
