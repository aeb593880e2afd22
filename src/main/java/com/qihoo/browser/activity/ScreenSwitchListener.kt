/*
 * Singleton checkbox listener that stores the screen-switch mode as 2 when checked and 1 when
 * unchecked, then logs a DottingUtil event for the bottom-menu screen switch.
 */
package com.qihoo.browser.activity

import android.widget.LinearLayout
import com.qihoo.browser.AppContext
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.AppSettings

internal object ScreenSwitchListener : CheckBoxChangeListener{
    override fun onCheckedChanged(linearLayout: LinearLayout?, isChecked: Boolean) {
        AppSettings.BrowserSettings.setScreenSwitchMode(if (isChecked) 2 else 1)
        DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_ScreenSwitch")
    }
}
