package com.qihoo.browser.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.qihoo.browser.settings.AppSettings

/** The ad-mark rules the user made by marking ads on pages; tapping one removes it. */
class SettingAdMarkRuleActivity : ActivityBase() {
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        val empty = TextView(this)
        empty.text = "暂无规则"
        list.emptyView = empty
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rules().sorted().toMutableList())
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val rule = adapter.getItem(position)
            AppSettings.BrowserSettings.edit().putStringSet(KEY, rules() - rule).apply()
            adapter.remove(rule)
        }
        setContentView(list)
    }

    private fun rules(): Set<String> = AppSettings.BrowserSettings.prefs().getStringSet(KEY, emptySet())!!

    companion object {
        const val KEY = "ad_mark_rules"
    }
}
