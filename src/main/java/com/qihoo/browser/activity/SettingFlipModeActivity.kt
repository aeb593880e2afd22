/*
 * Builds the page-turning settings screen. It has five switches, and each one gets a title, a key,
 * its starting state from AppSettings and this activity as its change listener. The only toggle
 * reaction here is an analytics event for one switch id; stored values are not written back in
 * this class. The view getters give the base class its back, scroll, title and main-page views,
 * and here the main-page view is the setting_gesture view.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qihoo.browser.ViewIds
import com.qihoo.browser.AppContext
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.AppSettings
import com.truefruit.browser.R

class SettingFlipModeActivity : SettingBaseActivity(), CheckBoxChangeListener {

    /**
     * The getters return nullable views, so an id missing from the layout gives null to the base
     * class instead of failing here.
     */
    override fun getBackView(): View? {
        return findViewById<TextView>(ViewIds.back)
    }

    override fun getScrollView(): ScrollViewWithShadow? {
        return findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)
    }

    @SuppressLint("WrongViewCast")
    override fun getTitleView(): TextView? {
        return findViewById<TextView>(com.bun.miitmdid.R.id.title)
    }

    override fun getMainPageView(): TextView? {
        return findViewById<TextView>(ViewIds.setting_gesture)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setContentView(R.layout.ek)
        val title = findViewById<View>(com.bun.miitmdid.R.id.title) as TextView
        title.setText(resources.getString(R.string.acr))

        // The listener from the helper may be null, and it is attached to the scroll view
        // unchanged.
        var scrollTouch : View.OnTouchListener? = ScrollTouchHelper.createTouchListener(findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview), null)
        findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)!!.setOnTouchListener(scrollTouch)

        // Inside apply, this is the preference, so the listener must be qualified as
        // this@SettingFlipModeActivity. Passing a bare this would register the preference itself.
        findViewById<CheckBoxSwitchPreference>(ViewIds.flip_mode_touch_screen).apply {
            setTitle(R.string.q0)
            setKey("touch_page_turning")
            setOriginalChecked(AppSettings.BrowserSettings.isTouchPageTurningEnabled())
            setOnCheckBoxPreferenceChangeListener(this@SettingFlipModeActivity)
            setDividerVisible(false)
        }

        findViewById<CheckBoxSwitchPreference>(ViewIds.flip_mode_click).apply {
            setTitle(R.string.q1)
            setKey("fast_page")
            setOriginalChecked(AppSettings.BrowserSettings.isFastPageEnabled())
            setOnCheckBoxPreferenceChangeListener(this@SettingFlipModeActivity)
            setDividerVisible(false)
        }

        findViewById<CheckBoxSwitchPreference>(ViewIds.flip_mode_volume_key).apply {
            setTitle(R.string.q2)
            setKey("voice_switch")
            setOriginalChecked(AppSettings.BrowserSettings.isVolumeKeyPageTurningEnabled())
            setOnCheckBoxPreferenceChangeListener(this@SettingFlipModeActivity)
            setDividerVisible(false)
        }

        // run behaves like apply here, because its result is discarded and only the setter calls
        // on the receiver matter.
        findViewById<CheckBoxSwitchPreference>(ViewIds.pref_sliding_screen_forward_and_back).run {
            setTitle(R.string.aea)
            setKey("sliding_screen_forward_and_back")
            setOriginalChecked(AppSettings.BrowserSettings.isSlidingScreenForwardAndBackEnabled())
            setOnCheckBoxPreferenceChangeListener(this@SettingFlipModeActivity)
            setDividerVisible(false)
        }

        findViewById<CheckBoxSwitchPreference>(ViewIds.up_to_home).run {
            setTitle(R.string.aiz)
            // Only this switch also gets a subtitle under its title.
            setSubTitle(R.string.aj0)
            setKey("up_to_home_in_web")
            setOriginalChecked(AppSettings.BrowserSettings.isUpToHomeInWebEnabled())
            setOnCheckBoxPreferenceChangeListener(this@SettingFlipModeActivity)
            setDividerVisible(false)
        }
    }

    override fun onSwitchChanged(view: LinearLayout,isChecked : Boolean) {
        // The id is read through a safe call even though the view parameter is non-null. Ids other
        // than a13 fall through without any action.
        when(view?.id) {
            R.id.a13 -> {
                // The open or close event name is chosen from the new checked state and logged
                // against the application context.
                var dotEvent = if (isChecked) "Bottombar_bottom_menu_Set_slideScreen_Open" else "Bottombar_bottom_menu_Set_slideScreen_Close"
                DottingUtil.onEvent(AppContext.getApplication(),dotEvent)
            }
        }
    }

    /**
     * This matches the portrait request that onCreate makes explicitly.
     */
    override fun isPortrait(): Boolean {
        return true
    }
}
