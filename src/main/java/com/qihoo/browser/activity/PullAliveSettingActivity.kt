/*
 * Shows a single switch, R.id.i0, whose checked state starts from isPullAliveDisabled and carries
 * the key "key_pull_alive_disabled". The view R.id.gl finishes the activity. No change listener is
 * attached here.
 */
package com.qihoo.browser.activity

import android.os.Bundle
import android.view.View
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.settings.AppSettings
import com.truefruit.browser.R

class PullAliveSettingActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ak)
        findViewById<View>(R.id.gl).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val pullAlive = findViewById<CheckBoxSwitchPreference>(R.id.i0)
        pullAlive.setTitle(R.string.ev)
        // Checked means pull-alive is disabled, the inverse of what an "enabled" switch would
        // show.
        pullAlive.setOriginalChecked(AppSettings.BrowserSettings.isPullAliveDisabled())
        pullAlive.setKey("key_pull_alive_disabled")
        pullAlive.setAnimated(false)
    }
}
