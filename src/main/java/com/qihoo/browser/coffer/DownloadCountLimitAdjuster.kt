/*
 * Lays out a minus button, the count and a plus button, and each press rewrites the stored
 * download task limit. change reads the stored value again instead of the shown text, adds the
 * step and clamps the sum. For example, a stored 10 plus 1 gives 11, which is clamped back to 10.
 * initView must be called before the view shows anything.
 */
package com.qihoo.browser.coffer

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.qihoo.browser.settings.AppSettings

/** Picks how many downloads run at once (1 to MAX) with "-" and "+"; each change is saved at once. */
class DownloadCountLimitAdjuster(context: Context) : LinearLayout(context) {
    private val countView = TextView(context)

    fun initView() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val minus = Button(context)
        minus.text = "-"
        minus.setOnClickListener { change(-1) }
        val plus = Button(context)
        plus.text = "+"
        plus.setOnClickListener { change(1) }
        countView.gravity = Gravity.CENTER
        addView(minus)
        addView(countView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(plus)
        countView.text = AppSettings.BrowserSettings.getDownloadTaskLimit().toString()
    }

    private fun change(delta: Int) {
        val count = (AppSettings.BrowserSettings.getDownloadTaskLimit() + delta).coerceIn(1, MAX)
        AppSettings.BrowserSettings.setDownloadTaskLimit(count)
        countView.text = count.toString()
    }

    companion object {
        const val MAX = 10
    }
}
