package com.qihoo.browser.activity

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.qihoo.browser.settings.AppSettings

/**
 * A screen that picks one of a few choices and keeps it in the settings store under key();
 * it returns RESULT_OK when the choice changed.
 */
abstract class SettingChoiceActivity : ActivityBase() {
    abstract fun key(): String
    abstract fun choices(): Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, choices())
        val old = AppSettings.BrowserSettings.prefs().getInt(key(), 0)
        list.setItemChecked(old, true)
        list.setOnItemClickListener { _, _, position, _ ->
            AppSettings.BrowserSettings.edit().putInt(key(), position).apply()
            setResult(if (position != old) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            finish()
        }
        setContentView(list)
    }
}

/** The wallpaper of the homepage layout named by the extra page_type. */
class SettingCustomThemeActivity : SettingChoiceActivity() {
    override fun key() = "wallpaper_" + intent.getIntExtra("page_type", 0)
    override fun choices() = arrayOf("无壁纸", "浅色", "深色", "蓝色")
}

/** The layout of the browser's bottom toolbar. */
class SettingBottomToolbarActivity : SettingChoiceActivity() {
    override fun key() = "bottom_toolbar_style"
    override fun choices() = arrayOf("默认", "简洁", "隐藏")
}
