/*
 * Builds a power-protection settings screen with a main charging-screen switch and two reminder
 * switches, each loaded from BrowserSettings when created. Switch changes come back through
 * onSwitchChanged, which writes the setting and reports to DottingUtil only when a switch is
 * turned off. The reminder switches depend on the main one: updatePowerProtectViews reads the
 * stored charging-screen flag and either enables them with their stored values or dims, disables
 * and unticks them. An observer registered with ChargingScreenNotifier runs the same refresh when
 * the charging-screen setting changes outside this screen.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.doria.chain.Observables
import com.doria.flow.ResultEmitter
import com.doria.lifecycle.ExecutorBuilder
import com.doria.observer.FlowObserver
import com.qihoo.browser.ViewIds
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.BrowserSettings
import com.qihoo.browser.settings.ChargingScreenNotifier
import com.qihoo.browser.theme.models.ThemeModel
import com.truefruit.browser.R

class SettingPowerProtectActivity : SettingBaseActivity(), View.OnClickListener,
    CheckBoxChangeListener {

    override fun getBackView(): View {
        return findViewById<TextView>(ViewIds.id.back)
    }

    override fun getScrollView(): ScrollViewWithShadow {
        return findViewById(ViewIds.id.setting_pages_scrollview)
    }

    @SuppressLint("WrongViewCast")
    override fun getTitleView(): TextView {
        return findViewById<TextView>(com.bun.miitmdid.R.id.title)
    }

    override fun getMainPageView(): TextView {
        return findViewById(ViewIds.id.setting_extend_power_protect)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced here and also reported by isPortrait, so the base class and the
        // window agree on orientation.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.aj)

        findViewById<View>(R.id.gl).setOnClickListener(this)

        (findViewById<View>(com.bun.miitmdid.R.id.title) as TextView).text = resources.getString(R.string.a68)
        //充电屏保开关
        val chargingScreenSwitch = findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_setting)
        chargingScreenSwitch.setTitle(R.string.a68)
        // The initial tick comes from the stored setting, not from any saved instance state, so
        // recreating the activity always reflects BrowserSettings.
        chargingScreenSwitch.setOriginalChecked(BrowserSettings.isChargingScreenEnabled())
        chargingScreenSwitch.setOnCheckBoxPreferenceChangeListener(this)
        chargingScreenSwitch.setKey("charging_screen_user_enable")
        chargingScreenSwitch.setLineVisible(false)

        val fullChargeRemindSwitch = findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_full_charge_remind)
        fullChargeRemindSwitch.setTitle(R.string.a6_)
        fullChargeRemindSwitch.setOriginalChecked(BrowserSettings.isFullChargeRemindEnabled())
        fullChargeRemindSwitch.setOnCheckBoxPreferenceChangeListener(this)
        fullChargeRemindSwitch.setKey("charging_screen_full_charge_remind")
        fullChargeRemindSwitch.setSubTitle(R.string.a69)
        fullChargeRemindSwitch.setLineVisible(false)

        val overheatRemindSwitch = findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_overheat_remind)
        overheatRemindSwitch.setTitle(R.string.a6b)
        overheatRemindSwitch.setOriginalChecked(BrowserSettings.isOverheatRemindEnabled())
        overheatRemindSwitch.setSubTitle(R.string.a6a)
        overheatRemindSwitch.setOnCheckBoxPreferenceChangeListener(this)
        overheatRemindSwitch.setKey("charging_screen_overheat_remind")
        overheatRemindSwitch.setLineVisible(false)

        // Keep the main switch in sync when the charging screen setting changes elsewhere
        val observer = Observables.build(
            Observables.bind(
                FlowObserver { flow: ResultEmitter<Unit>, params: ChargingScreenNotifier.Params ->
                    findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_setting)
                        .setOriginalChecked(params.enabled)
                    // The reminder switches depend on the main flag, so they are refreshed right
                    // after the main switch is updated from the notifier's params.
                    updatePowerProtectViews()
                },
                ExecutorBuilder().attach(this)
            )
        )
        observer.setSticky(false)
        // The observer is registered only after all three switches are configured, so a callback
        // never meets an unconfigured view.
        ChargingScreenNotifier.register(observer)
        // This first call applies the dependent enabled, alpha and checked state on first display,
        // before any notification arrives.
        updatePowerProtectViews()
    }

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        // The divider line under the main switch takes a different colour in night mode.
        if (curModel.isNightMode()) {
            findViewById<View>(ViewIds.id.setting_power_line).setBackgroundColor(resources.getColor(R.color.i7))
        } else {
            findViewById<View>(ViewIds.id.setting_power_line).setBackgroundColor(resources.getColor(R.color.i6))
        }
    }

    // The reminder options are only usable while the charging screen itself is enabled
    private fun updatePowerProtectViews() {
        // Example: with the charging screen off and full-charge remind stored as true, the switch
        // shows unticked and disabled at alpha 0.3. Turning the main switch back on reloads true
        // from BrowserSettings.
        if (BrowserSettings.isChargingScreenEnabled()) {
            findViewById<LinearLayout>(ViewIds.id.llContent).alpha = 1f
            findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_full_charge_remind)
                .setEnabled(true)
            findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_overheat_remind)
                .setEnabled(true)
            findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_full_charge_remind)
                .setOriginalChecked(BrowserSettings.isFullChargeRemindEnabled())
            findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_overheat_remind)
                .setOriginalChecked(BrowserSettings.isOverheatRemindEnabled())
        } else {
            // The off branch changes only the views and writes nothing to BrowserSettings, so the
            // reminders' stored choices survive while the feature is off.
            findViewById<LinearLayout>(ViewIds.id.llContent).alpha = 0.3f
            findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_full_charge_remind)
                .setEnabled(false)
            findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_overheat_remind)
                .setEnabled(false)
            findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_full_charge_remind)
                .setOriginalChecked(false)
            findViewById<CheckBoxSwitchPreference>(ViewIds.id.power_protect_overheat_remind)
                .setOriginalChecked(false)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only the back view is registered with this listener, so other ids never arrive here.
            R.id.gl -> finish()
        }
    }

    /**
     * Dispatch is by the clicked view's id, and an off transition also sends a report. No branch
     * matches an unknown id, so such a change is dropped.
     */
    override fun onSwitchChanged(view: LinearLayout, checked: Boolean) {
        when (view.id) {
            R.id.hv -> {
                BrowserSettings.setChargingScreenEnabled(checked)
                // This must follow the write above because updatePowerProtectViews reads the flag
                // back from BrowserSettings. Reversing the order would apply the old state.
                updatePowerProtectViews()
                if (!checked) {
                    DottingUtil.reportChargingScreenClosed()
                }
            }
            R.id.hy -> {
                // The reminder branches only store their own flag, since no other view depends on
                // them.
                BrowserSettings.setFullChargeRemindEnabled(checked)
                if (!checked) {
                    DottingUtil.reportFullChargeRemindClosed()
                }
            }
            R.id.hz -> {
                BrowserSettings.setOverheatRemindEnabled(checked)
                if (!checked) {
                    DottingUtil.reportOverheatRemindClosed()
                }
            }
        }
    }

    override fun isPortrait(): Boolean {
        return true
    }
}
