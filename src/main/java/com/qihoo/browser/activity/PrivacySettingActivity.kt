/*
 * Builds a privacy settings screen entirely in code. The activity locks portrait and installs a
 * ContentView that shares one PrivacySettingController as its click and switch listener.
 * ContentView stacks its views in a RelativeLayout chained by BELOW rules on view ids: title bar
 * aq, ad switch am, divider an, tip al, news switch ao, divider ap, then a last tip. The
 * controller tells the two switches apart by view id, writes the new value to AppSettings and logs
 * an open or close event. A back click finishes the activity.
 */
package com.qihoo.browser.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.qihoo.browser.ViewIds
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.theme.ThemeModeManager
import com.truefruit.browser.R
import reform.util.DensityUtils

class PrivacySettingActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The controller holds the activity so it can finish it and reach applicationContext for
        // event logging.
        setContentView(ContentView(this, PrivacySettingController(this)))
    }

    /**
     * Every view is created and positioned in the constructor. Colors are fixed by the night-mode
     * flag read at construction and do not change while the screen stays open.
     */
    class ContentView(context: Context, private val mController: PrivacySettingController) : RelativeLayout(context) {

        /**
         * This initializer must stay above the init block: Kotlin runs initializers and init
         * blocks in declaration order, so moving init first would build every view with
         * isNightMode still false.
         */
        private val isNightMode = AppSettings.BrowserSettings.isNightMode()

        private fun initViews() {
            addTitleBar()
            addAdSwitch()
            addNewsSwitch()
        }

        init {
            initViews()
        }

        /**
         * The bar is inflated with a null root, so its own root layout params are dropped and only
         * the RelativeLayout params passed to addView apply.
         */
        private fun addTitleBar() {
            val layout = LayoutInflater.from(context).inflate(R.layout.m3, null)
            val title = layout.findViewById<TextView>(ViewIds.title)
            title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            val params = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // RelativeLayout.TRUE pins the title bar to the top.
            params.rules[RelativeLayout.ALIGN_PARENT_TOP] = RelativeLayout.TRUE
            // The ad switch's BELOW rule points at this id, so the two must stay in step.
            layout.id = R.id.aq
            layout.findViewById<TextView>(ViewIds.title).setText(R.string.a6s)
            // The controller finishes the activity only when the clicked view's id is R.id.gl.
            layout.findViewById<TextView>(ViewIds.back).setOnClickListener(mController)
            addView(layout, params)
        }

        /**
         * Adds three views, each below the one before: the switch (am), a divider (an) and a tip
         * (al). The news block anchors on al.
         */
        private fun addAdSwitch() {
            val checkBoxSwitchPreference = CheckBoxSwitchPreference(context)
            checkBoxSwitchPreference.setTitle(R.string.b5)
            checkBoxSwitchPreference.setTitleTextSize(16f)
            checkBoxSwitchPreference.setKey("pref_program_ad_enabled")
            // The switch starts from the stored ad setting. Changes reach AppSettings through the
            // controller's onPreferenceChanged.
            checkBoxSwitchPreference.setOriginalChecked(AppSettings.BrowserSettings.isAdEnabled())
            checkBoxSwitchPreference.setAnimated(false)
            checkBoxSwitchPreference.setOnCheckBoxPreferenceChangeListener(mController)
            // The controller matches this id to route changes to setAdEnabled.
            checkBoxSwitchPreference.id = R.id.am
            // getDimension returns pixels as a float, and toInt truncates, so 52.5px becomes 52.
            val checkBoxPrefrenceParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.d9).toInt())
            checkBoxPrefrenceParams.rules[RelativeLayout.BELOW] = R.id.aq
            checkBoxPrefrenceParams.topMargin = resources.getDimension(R.dimen.d5).toInt()
            val model = ThemeModeManager.getInstance().curThemeModel
            // The current theme model is applied before the view is added.
            checkBoxSwitchPreference.onThemeChanged(model)
            addView(checkBoxSwitchPreference, checkBoxPrefrenceParams)

            val divider = View(context)
            val dividerParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.d4).toInt())
            dividerParams.rules[BELOW] = R.id.am
            divider.id = R.id.an
            if (isNightMode) {
                divider.setBackgroundColor(context.resources.getColor(R.color.i7))
            } else {
                divider.setBackgroundColor(context.resources.getColor(R.color.hq))
            }
            // The divider is inset 20dp on each side and sits 24dp below the switch. dp2px
            // converts these to pixels for the screen density.
            dividerParams.leftMargin = DensityUtils.dp2px(context, 20f)
            dividerParams.rightMargin = DensityUtils.dp2px(context, 20f)
            dividerParams.topMargin = DensityUtils.dp2px(context, 24f)
            addView(divider, dividerParams)

            val adPostTip = TextView(context)
            val adPostTipParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            adPostTipParams.rules[BELOW] = R.id.an
            // This id is the anchor for the news switch in addNewsSwitch, so it must be set before
            // layout.
            adPostTip.id = R.id.al
            adPostTip.setText(R.string.a6t)
            if (isNightMode) {
                adPostTip.setTextColor(adPostTip.context.resources.getColor(R.color.jo))
            } else {
                adPostTip.setTextColor(adPostTip.context.resources.getColor(R.color.jn))
            }
            adPostTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            adPostTipParams.leftMargin = DensityUtils.dp2px(context, 20f)
            adPostTipParams.rightMargin = DensityUtils.dp2px(context, 20f)
            adPostTipParams.topMargin = resources.getDimension(R.dimen.d5).toInt()
            addView(adPostTip, adPostTipParams)
        }

        /**
         * Mirrors addAdSwitch: switch (ao), divider (ap) and tip, chained below the ad block's tip
         * al. The switch's top margin uses R.dimen.d6 rather than d5.
         */
        private fun addNewsSwitch() {
            val checkBoxSwitchPreference = CheckBoxSwitchPreference(context)
            checkBoxSwitchPreference.setTitle(R.string.yt)
            checkBoxSwitchPreference.setTitleTextSize(16f)
            checkBoxSwitchPreference.setKey("pref_program_news_enabled")
            checkBoxSwitchPreference.setOriginalChecked(AppSettings.BrowserSettings.isNewsEnabled())
            checkBoxSwitchPreference.setAnimated(false)
            checkBoxSwitchPreference.setOnCheckBoxPreferenceChangeListener(mController)
            // The controller matches this id to route changes to setNewsEnabled.
            checkBoxSwitchPreference.id = R.id.ao
            val checkBoxPrefrenceParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.d9).toInt())
            checkBoxPrefrenceParams.rules[BELOW] = R.id.al
            checkBoxPrefrenceParams.topMargin = resources.getDimension(R.dimen.d6).toInt()
            val model = ThemeModeManager.getInstance().curThemeModel
            checkBoxSwitchPreference.onThemeChanged(model)
            addView(checkBoxSwitchPreference, checkBoxPrefrenceParams)

            val divider = View(context)
            val dividerParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.d4).toInt())
            dividerParams.rules[BELOW] = R.id.ao
            divider.id = R.id.ap
            if (isNightMode) {
                divider.setBackgroundColor(context.resources.getColor(R.color.i7))
            } else {
                divider.setBackgroundColor(context.resources.getColor(R.color.hq))
            }
            dividerParams.leftMargin = DensityUtils.dp2px(context, 20f)
            dividerParams.rightMargin = DensityUtils.dp2px(context, 20f)
            dividerParams.topMargin = DensityUtils.dp2px(context, 24f)
            addView(divider, dividerParams)

            val adPostTip = TextView(context)
            val adPostTipParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // This last tip gets no id because no view is positioned below it.
            adPostTipParams.rules[BELOW] = R.id.ap
            adPostTip.setText(R.string.a6r)
            if (isNightMode) {
                adPostTip.setTextColor(adPostTip.context.resources.getColor(R.color.jo))
            } else {
                adPostTip.setTextColor(adPostTip.context.resources.getColor(R.color.jn))
            }
            adPostTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            adPostTipParams.leftMargin = DensityUtils.dp2px(context, 20f)
            adPostTipParams.rightMargin = DensityUtils.dp2px(context, 20f)
            adPostTipParams.topMargin = resources.getDimension(R.dimen.d5).toInt()
            addView(adPostTip, adPostTipParams)
        }
    }


    /**
     * One instance serves the back click and both switches. It keeps no state of its own beyond
     * the activity reference.
     */
    class PrivacySettingController(private val activity: PrivacySettingActivity) : View.OnClickListener, CheckBoxChangeListener {
        override fun onPreferenceChanged(preference: LinearLayout?, isChecked: Boolean) {
            // A null preference is ignored, and an id other than am or ao has no effect.
            preference?.let {
                when(preference.id){
                    R.id.am->{
                        // The new value is stored before the analytics event is logged, so logging
                        // never runs without the write.
                        AppSettings.BrowserSettings.setAdEnabled(isChecked)
                        if (isChecked) {
                            DottingUtil.onEvent(activity.applicationContext, "Ad_set_open")
                        } else {
                            DottingUtil.onEvent(activity.applicationContext, "Ad_set_close")
                        }
                    }
                    R.id.ao->{
                        AppSettings.BrowserSettings.setNewsEnabled(isChecked)
                        if (isChecked) {
                            DottingUtil.onEvent(activity.applicationContext, "Personalized_content_Set_open")
                        } else {
                            DottingUtil.onEvent(activity.applicationContext, "Personalized_content_Set_close")
                        }
                    }
                }
            }
        }


        override fun onClick(v: View?) {
            // Only a view with id R.id.gl closes the screen. Other clicks do nothing.
            v?.let { view->
                if (view.id == R.id.gl) {
                    activity.finish()
                }
            }
        }

    }
}
