/*
 * Shows a confirmation dialog that offers to put a page on the home screen, with its title and,
 * once setIcon is called, a rounded icon. The init block fills and colours the title text and
 * wires both buttons. Accepting creates a shortcut from the displayed text, the URL and the stored
 * icon, then saves the title against the URL in browser settings. Declining saves the current time
 * under the URL key. setIcon must run after construction, so that the icon field holds the bitmap
 * the accept button reads.
 */
package com.qihoo.browser.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.browser.AppContext
import com.qihoo.browser.ViewIds
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.util.BitmapUtils
import com.qihoo.browser.util.ShortCutUtil
import com.qihoo.common.util.DisplayUtils
import com.truefruit.browser.R

class AddToHomeScreenDialog(context: Context,
                            private val mTitle: String,
                            private val mUrl: String) : CustomDialog(context) {

    init {
        setTitle(AppContext.getApplication()!!.getString(R.string.v_))
        addContentView(R.layout.b3)
        findViewById<TextView>(ViewIds.add_to_home_text).text = mTitle
        val color = if (ThemeModeManager.getInstance().isNightMode()) {
            R.color.jo
        } else {
            R.color.jn
        }
        findViewById<TextView>(ViewIds.add_to_home_text).setTextColor(context.resources.getColor(color))
        setPositiveButton(R.string.a3y, object : SlideBaseDialog.DialogClickListener {
            override fun onClick(dialog: SlideBaseDialog, which: Int) {
                dismiss()
                val activity = AppContext.getBrowserActivity()
                val tv = findViewById<TextView>(ViewIds.add_to_home_text)
                // The label is read from the text view at click time, and the icon is null if
                // setIcon was never called.
                ShortCutUtil.createShortcut(activity, tv.text.toString(), mUrl, icon as Parcelable?, false, true)
                AppSettings.BrowserSettings.put(mTitle, mUrl)
            }
        })
        setNegativeButton(R.string.dz, object : SlideBaseDialog.DialogClickListener {
            override fun onClick(dialog: SlideBaseDialog, which: Int) {
                // Store the time the prompt was declined for this URL
                AppSettings.BrowserSettings.put(mUrl, System.currentTimeMillis())
                dismiss()
            }
        })
    }

    /**
     * This is declared after the init block, so its null initializer runs after init and would
     * overwrite a setIcon call made from inside init.
     */
    private var icon: Bitmap? = null


    fun setIcon(icon: Bitmap) {
        findViewById<ImageView>(ViewIds.add_to_home_icon).visibility = View.VISIBLE
        // The corner radius is 8 dp converted to pixels, for example 16 px at a density of 2.
        findViewById<ImageView>(ViewIds.add_to_home_icon).setImageBitmap(BitmapUtils.roundCorners(icon, DisplayUtils.dpToPx(AppContext.getApplication()!!, 8f)))
        if (AppSettings.BrowserSettings.isNightMode()) {
            // Multiply blending with a theme colour darkens the icon, and only when the night-mode
            // setting is on.
            findViewById<ImageView>(ViewIds.add_to_home_icon).setColorFilter(AppContext.getBrowserActivity()!!.resources.getColor(R.color.fg), PorterDuff.Mode.MULTIPLY)
        }
        this.icon = icon
    }
}
