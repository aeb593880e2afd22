/*
 * Chooses the expanded fold screen's header colours from the theme. Night gives light icons and
 * text, one fixed background colour and another by day, and a null theme counts as day.
 */
package com.qihoo.browser.homepage.foldscreen

import android.graphics.Color
import com.qihoo.browser.ImageLoadConfig
import com.qihoo.browser.theme.models.ThemeModel

/** The expanded fold screen's header colours: night or day, and whether icons and text on it are light. */
object ExpandScreenHeader {
    /** The start page kind the header was last laid out for; null makes it read the setting again. */
    @JvmField
    var homepageMode: ImageLoadConfig.HomepageMode? = null

    /**
     * Light icons are used only at night, so a missing model gives false.
     */
    @JvmStatic
    fun useLightIcons(model: ThemeModel?): Boolean = model != null && model.isNightMode()

    @JvmStatic
    fun useWhiteForeground(model: ThemeModel?): Boolean = useLightIcons(model)

    @JvmStatic
    fun getBackgroundColor(model: ThemeModel?): Int =
            if (model != null && model.isNightMode()) Color.parseColor("#1B2433") else Color.parseColor("#F8F8F8")
}
