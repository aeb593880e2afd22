package com.qihoo.browser.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.qihoo.browser.settings.PreferenceUtil

/** Favourites repair: lists the favourites backups to restore from. */
class TimeMachineActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val backups = filesDir.listFiles { f -> f.name.startsWith("favorites_backup") }.orEmpty()
        val text = TextView(this)
        text.text = if (backups.isEmpty()) "暂无收藏备份" else backups.joinToString("\n") { it.name }
        setContentView(text)
    }
}

/** The one-time guide of favourites repair; it leads on to TimeMachineActivity. */
class TimeMachineGuideActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val start = Button(this)
        start.text = "收藏修复：从备份中恢复收藏"
        start.setOnClickListener {
            PreferenceUtil.getInstance().setTimeMachineGuideShown(true)
            startActivity(Intent(this, TimeMachineActivity::class.java))
            finish()
        }
        setContentView(start)
    }
}
