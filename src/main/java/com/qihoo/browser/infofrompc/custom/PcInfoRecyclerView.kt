/*
 * Adds a public flag to RecyclerView that turns true the first time the view is asked to intercept
 * a touch; interception itself is still left to the base class.
 */
package com.qihoo.browser.infofrompc.custom

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

class PcInfoRecyclerView @JvmOverloads constructor(context: Context, attrs:AttributeSet) : RecyclerView(context, attrs) {
    @JvmField
    var touchIntercepted = false

    /**
     * The flag only goes from false to true here and is never reset in this class.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (!touchIntercepted){
            touchIntercepted = true
        }
        return super.onInterceptTouchEvent(event)
    }

}
