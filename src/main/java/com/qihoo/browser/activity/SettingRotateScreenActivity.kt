/*
 * Shows two tick boxes for screen rotation, a lock option and a follow-system option, that act as
 * a pair with exactly one ticked. Both initial ticks come from shouldUseLockScreen, so any stored
 * mode other than 2 starts with lock ticked. A click on either box sets both ticks, stores mode 1
 * or 2, and for the lock choice applies the orientation at once through ActivityHelper.
 */
package com.qihoo.browser.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qihoo.browser.ViewIds
import com.qihoo.browser.coffer.CheckBoxTickPreference
import com.qihoo.browser.settings.BrowserSettings
import com.qihoo.browser.util.ActivityHelper
import com.truefruit.browser.R

class SettingRotateScreenActivity : ActivityBase(), View.OnClickListener {

    // Mode 2 means the screen follows the system rotation
    private fun shouldUseLockScreen(): Boolean {
        // Example: a stored mode of 0 or 1 returns true and ticks the lock box, while 2 ticks the
        // follow-system box.
        return BrowserSettings.getScreenOrientationMode() != 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.mv)

        findViewById<View>(R.id.gl).setOnClickListener(this)

        (findViewById<View>(com.bun.miitmdid.R.id.title) as TextView).text = resources.getString(R.string.abt)

        val mLockScreenBox = findViewById<CheckBoxTickPreference>(ViewIds.id.lock_screen)
        // Each box is configured only if its view is found, so a layout lacking one of them still
        // opens.
        if (mLockScreenBox != null) {
            mLockScreenBox.setTitle(R.string.a4a)
            mLockScreenBox.setOriginalChecked(shouldUseLockScreen())
            mLockScreenBox.setOnClickListener(this)
            mLockScreenBox.setLineVisible(false)
        }

        val mFollowSystemBox = findViewById<CheckBoxTickPreference>(ViewIds.id.follow_system)
        if (mFollowSystemBox != null) {
            mFollowSystemBox.setTitle(R.string.a4b)
            mFollowSystemBox.setOriginalChecked(!shouldUseLockScreen())
            mFollowSystemBox.setOnClickListener(this)
            mFollowSystemBox.setLineVisible(false)
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.b39 -> {
                // When the lock box's view already reports selected, the click returns early and
                // the stored mode is left unchanged.
                if (findViewById<CheckBoxTickPreference>(ViewIds.id.lock_screen)?.isSelected == true) {
                    return
                }
                // Both boxes are set together so the pair never shows both or neither ticked.
                findViewById<CheckBoxTickPreference>(ViewIds.id.lock_screen)?.setChecked(true)
                findViewById<CheckBoxTickPreference>(ViewIds.id.follow_system)?.setChecked(false)
                BrowserSettings.setScreenOrientationMode(1)
                // The lock choice is applied to this activity immediately, while the follow-system
                // branch below only stores mode 2.
                ActivityHelper.updateScreenOrientation(this)
            }
            R.id.b3_ -> {
                if (findViewById<CheckBoxTickPreference>(ViewIds.id.follow_system)?.isSelected == true)
                    return
                findViewById<CheckBoxTickPreference>(ViewIds.id.lock_screen)?.setChecked(false)
                findViewById<CheckBoxTickPreference>(ViewIds.id.follow_system)?.setChecked(true)
                BrowserSettings.setScreenOrientationMode(2)
            }
            R.id.gl -> finish()
        }
    }

    override fun isPortrait(): Boolean {
        return true
    }
}
