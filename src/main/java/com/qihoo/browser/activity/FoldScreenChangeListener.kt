/*
 * Shows FoldScreenManager's float view, with argument 0, when the checkbox turns on and hides it
 * when it turns off; as an object, it keeps no state.
 */
package com.qihoo.browser.activity

import android.widget.LinearLayout

import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.homepage.foldscreen.FoldScreenManager

object FoldScreenChangeListener : CheckBoxChangeListener{
    override fun onCheckBoxPreferenceChanged(layout: LinearLayout?, isChecked: Boolean) {

        if (isChecked) {
            FoldScreenManager.showFloatView(0)
        } else {
            FoldScreenManager.hideFloatView()
        }
    }
}
