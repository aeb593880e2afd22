package com.qihoo.browser.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qihoo.browser.coffer.ScrollViewWithShadow

/**
 * Base of the settings sub-screens: each names its back view (a tap closes the screen), its title,
 * its scroll view and its header view; the swipe that closes the screen can be turned off.
 */
abstract class SettingBaseActivity : ActivityBase() {

    /** Turns the swipe-to-close of the screen on and off (off while a choice on it is not valid). */
    inner class ScrollFrame {
        var scrollEnabled = true

        fun setScrollEnable(enable: Boolean) {
            scrollEnabled = enable
        }
    }

    val scrollFrameLayout: ScrollFrame? = ScrollFrame()

    abstract fun getBackView(): View?

    abstract fun getTitleView(): TextView?

    abstract fun getScrollView(): ScrollViewWithShadow?

    abstract fun getMainPageView(): TextView?

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val back = getBackView()
        if (back != null && !back.hasOnClickListeners()) back.setOnClickListener { finish() }
    }

    override fun isScrollFinishEnable(): Boolean = scrollFrameLayout?.scrollEnabled != false
}
