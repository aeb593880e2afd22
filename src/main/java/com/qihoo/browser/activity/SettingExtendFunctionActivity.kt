/*
 * Builds the extended-features settings screen: several switches seeded from AppSettings, a
 * power-protect row and a favorites-repair row. Toggles arrive in onSwitchChanged, which branches
 * on the view id, writes the new value into AppSettings and then starts or stops a related helper.
 * Row clicks arrive in onClick, which opens another activity. Some rows are hidden at creation
 * depending on stored configuration and the device ROM. Toggles whose id matches none of the three
 * branches in onSwitchChanged do nothing in this class.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qihoo.browser.ViewIds
import com.qihoo.browser.AppContext
import com.qihoo.browser.util.ActivityHelper
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.settings.PreferenceUtil
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.browser.pageturn.PageTurnHelper
import com.qihoo.browser.browser.usercenter.UserCenterManager
import com.qihoo.browser.homepage.news.NewsScreenLockHelper
import com.qihoo.common.base.device.DeviceHelper
import com.truefruit.browser.R

class SettingExtendFunctionActivity : SettingBaseActivity(), View.OnClickListener, CheckBoxChangeListener {

    companion object {
        private val TAG = SettingExtendFunctionActivity::class.java.name
    }
    /**
     * These getters hand the base class views from the layout set in onCreate, so they only
     * resolve after setContentView.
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
        return findViewById<TextView>(ViewIds.setting_main_page)
    }

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        curModel.getThemeType()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setContentView(R.layout.nf)
        val title = findViewById<View>(com.bun.miitmdid.R.id.title) as TextView
        title.setText(resources.getString(R.string.aax))

        // The touch listener from the helper may be null, and it is attached to the scroll view as
        // it is.
        var scrollTouch : View.OnTouchListener? = ScrollTouchHelper.createTouchListener(findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview), null)
        findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)!!.setOnTouchListener(scrollTouch)

        val defaultBrowser = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_extend_default_browser)!!
        defaultBrowser.setTitle(R.string.aay)
        defaultBrowser.setKey("SET_DEFAULT_BROWSER_HINT_ENABLE")
        // Each switch starts from its stored flag and reports toggles to onSwitchChanged in this
        // activity.
        defaultBrowser.setOriginalChecked(AppSettings.BrowserSettings.isDefaultBrowserHintEnabled())
        defaultBrowser.setOnCheckBoxPreferenceChangeListener(this)
        defaultBrowser.setDividerVisible(false)

        val switchNewsScreenLock = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_extend_news_screen_lock)!!
        switchNewsScreenLock.setTitle(R.string.ab3)
        switchNewsScreenLock.setOriginalChecked(AppSettings.BrowserSettings.isNewsScreenLockSwitchOn())
        switchNewsScreenLock.setOnCheckBoxPreferenceChangeListener(this)
        switchNewsScreenLock.setKey("key_news_screen_lock_switch")
        // The row is hidden only when both flags are false. With configured false and allowed
        // true, for example, it stays visible.
        if(!AppSettings.BrowserSettings.isNewsScreenLockConfigured()
            && !AppSettings.BrowserSettings.isNewsScreenLockAllowed()){
            switchNewsScreenLock.setVisibility(View.GONE)
        }

        switchNewsScreenLock.setDividerVisible(false)

        var showHotNotification = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_extend_notification_tool)!!
        showHotNotification.setTitle(R.string.ab6)
        showHotNotification.setOriginalChecked(AppSettings.BrowserSettings.isHotNotificationShown())
        showHotNotification.setOnCheckBoxPreferenceChangeListener(this)
        showHotNotification.setKey("show_hot_notification")
        showHotNotification.setDividerVisible(false)

        val webViewBottomAdSwitch = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_extend_guess_you_like)!!
        webViewBottomAdSwitch.setTitle(R.string.ab1)
        webViewBottomAdSwitch.setSubTitle(R.string.ab2)
        webViewBottomAdSwitch.setOriginalChecked(AppSettings.BrowserSettings.isWebBottomAdEnabled())
        webViewBottomAdSwitch.setKey("key_web_bottom_ad_switch")
        webViewBottomAdSwitch.setOnCheckBoxPreferenceChangeListener(this)
        webViewBottomAdSwitch.setDividerVisible(false)

        val mScreenSaver = findViewById<ListPreference>(ViewIds.setting_extend_power_protect)!!
        mScreenSaver.setTitle(R.string.ab7)
        mScreenSaver.setOnClickListener(this)
        mScreenSaver.setDividerVisible(false)
        // The row stays visible only when power protect is enabled and the ROM is not special. If
        // either condition fails, it is set to GONE.
        if (!AppSettings.BrowserSettings.isPowerProtectEnabled()) {
            mScreenSaver.setVisibility(View.GONE)
        } else if (DeviceHelper.isSpecialRom()) {
            mScreenSaver.setVisibility(View.GONE)
        }

        val mWeatherLockScreen = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_extend_weather_lock)!!
        mWeatherLockScreen.setTitle(R.string.ab8)
        mWeatherLockScreen.setOriginalChecked(AppSettings.BrowserSettings.isWeatherScreenLockEnabled())
        mWeatherLockScreen.setKey("KEY_WEATHER_SCREEN_LOCK_USER_ENABLE")
        mWeatherLockScreen.setOnCheckBoxPreferenceChangeListener(this)
        mWeatherLockScreen.setDividerVisible(false)

        val pref = findViewById<ListPreference>(ViewIds.setting_extend_favorites_repair)!!
        pref.setTitle(R.string.aaz)
        // The row gets a title, a summary and a click listener before its visibility is set.
        pref.setSummary(R.string.ab0)
        pref.setOnClickListener(this)
        pref.setVisibility(View.GONE)
    }

    override fun onSwitchChanged(view: LinearLayout?,isChecked : Boolean) {
        // A null view yields a null id, which matches no branch, so nothing happens.
        when(view?.id) {
            R.id.b64 -> {
                if(isChecked){
                    // The on or off event is logged before the new value is stored.
                    DottingUtil.newsLock.onTurnOn()
                }else{
                    DottingUtil.newsLock.onTurnOff()
                }
                AppSettings.BrowserSettings.setNewsScreenLockEnabled(isChecked)
                // The helper follows the value read back from AppSettings after the write, not
                // isChecked directly, so start or stop matches whatever the setter actually
                // stored.
                if(AppSettings.BrowserSettings.isNewsScreenLockEnabled()){
                    NewsScreenLockHelper.start(AppContext.getApplication())
                }else{
                    NewsScreenLockHelper.stop(AppContext.getApplication())
                }
            }
            R.id.b65 -> {
                // The flag is stored first, and PageTurnHelper is then enabled or disabled to
                // match the toggle.
                AppSettings.BrowserSettings.setHotNotificationShown(isChecked)
                if(isChecked){
                    PageTurnHelper.enable()
                }else{
                    PageTurnHelper.disable()
                }
            }
            R.id.b66 -> {
                //底部广告开关
                DottingUtil.onEvent(this, if (isChecked) "web_bottom_ad_turn_on" else "web_bottom_ad_turn_off")
                AppSettings.BrowserSettings.setWebBottomAdEnabled(isChecked)
            }
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            // A click on id hu opens the power-protect settings screen.
            R.id.hu -> startActivity(Intent(this, SettingPowerProtectActivity::class.java))
            R.id.b68 -> {
                // The click event is logged before the user-center check, so intercepted clicks
                // are counted as well.
                DottingUtil.onEvent(AppContext.getApplication(),"lab_timemachine_clk")
                // When interceptClick returns true, the method ends here and neither screen is
                // opened.
                if (UserCenterManager.instance.interceptClick(this)) return
                // The first visit goes to the guide activity; once the guide-shown flag is set,
                // the click opens the main screen directly.
                if(PreferenceUtil.getInstance().isTimeMachineGuideShown()){
                    startActivity(Intent(this, TimeMachineActivity::class.java))
                }else{
                    startActivity(Intent(this, TimeMachineGuideActivity::class.java))
                }
            }
        }
    }

    override fun isPortrait(): Boolean {
        return true
    }

    override fun onDestroy() {
        // ActivityHelper is notified before the base class runs its own destroy.
        ActivityHelper.onActivityDestroy(this)
        super.onDestroy()
    }


}
