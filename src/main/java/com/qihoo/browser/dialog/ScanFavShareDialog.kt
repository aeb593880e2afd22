/*
 * Shows a title, a count and a description beside an icon, with an optional password field whose
 * text callers read through inputPassword. Callers fill in the texts and use setPasswordVisible to
 * choose whether the field appears. resetPasswordInput shakes and clears the field. onThemeChanged
 * sets every colour, the icon and the field background, and resetPasswordInput sets a field
 * background of its own.
 */
package com.qihoo.browser.dialog

import android.content.Context
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.qihoo.browser.browser.locationbar.customedittext.CustomEditText
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.common.ui.view.EditTextStyler
import com.truefruit.browser.R

class ScanFavShareDialog(context: Context) : CustomDialog(context) {
    private val folderIconView: ImageView
    private val titleView: TextView
    private val countView: TextView
    private val descView: TextView
    private val passwordEdit: CustomEditText

    /**
     * The layout must be added before the lookups. A missing id or a view of another type throws
     * on the cast here, not later.
     */
    init {
        addContentView(R.layout.d_)

        folderIconView = findViewById(R.id.wc) as ImageView
        titleView = findViewById(R.id.wd) as TextView
        countView = findViewById(R.id.we) as TextView
        descView = findViewById(R.id.wf) as TextView
        passwordEdit = findViewById(R.id.wg) as CustomEditText

        setPositiveButton(R.string.oq)
        setNegativeButton(R.string.dz)
    }

    /**
     * The count line's icon and the password field switch together, so the icon shows only while
     * the field does. GONE also frees the field's space.
     */
    fun setPasswordVisible(isShow: Boolean) {
        if (isShow) {
            countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a7s, 0, 0, 0)
            passwordEdit.visibility = View.VISIBLE
        } else {
            countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            passwordEdit.visibility = View.GONE
        }
    }

    /**
     * Read at call time, so it returns whatever is typed at that moment.
     */
    val inputPassword: String
        get() = passwordEdit.text.toString()

    fun setFavTitle(title: String) {
        titleView.setText(title)
    }

    fun setFavDesc(desc: String) {
        descView.setText(desc)
    }

    fun setFavCount(count: Int) {
        // The count fills a format argument of the string resource, which supplies the surrounding
        // words.
        countView.setText(context.getString(R.string.ov, count))
    }

    /**
     * Shake: the target is 10 px to the right over 300 ms, and CycleInterpolator(2f) turns the
     * fraction into two sine cycles, so the field swings between +10 and -10 px twice and ends at
     * 0.
     */
    fun resetPasswordInput() {
        val animation = TranslateAnimation(0f, 10f, 0f, 0f)
        animation.duration = 300
        animation.interpolator = CycleInterpolator(2f)
        passwordEdit.startAnimation(animation)
        passwordEdit.setText(null)
        passwordEdit.setHint(R.string.a9m)
        // This background pair (d9, d8) differs from the one onThemeChanged sets (d7, d6), and it
        // stays until the next theme change.
        val modeManager = ThemeModeManager.getInstance()
        if (modeManager.isNightMode) {
            passwordEdit.setBackgroundResource(R.drawable.d9)
        } else {
            passwordEdit.setBackgroundResource(R.drawable.d8)
        }
    }

    /**
     * Both branches set every themed property, so a mode switch leaves nothing over from the other
     * mode.
     */
    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        if (curModel.isNight) {
            folderIconView.setImageResource(R.drawable.a7q)
            titleView.setTextColor(context.resources.getColor(R.color.ja))
            countView.setTextColor(context.resources.getColor(R.color.jr))
            descView.setTextColor(context.resources.getColor(R.color.jo))
            passwordEdit.setHintTextColor(context.resources.getColor(R.color.jr))
            passwordEdit.setTextColor(context.resources.getColor(R.color.ja))
            passwordEdit.setBackgroundResource(R.drawable.d7)
            passwordEdit.highlightColor = context.resources.getColor(R.color.iu)
            passwordEdit.setForegroundColor(true)
            EditTextStyler.setCursorColor(passwordEdit, context.resources.getColor(R.color.iu))
        } else {
            folderIconView.setImageResource(R.drawable.a7p)
            titleView.setTextColor(context.resources.getColor(R.color.j_))
            countView.setTextColor(context.resources.getColor(R.color.jq))
            descView.setTextColor(context.resources.getColor(R.color.jn))
            passwordEdit.setHintTextColor(context.resources.getColor(R.color.jq))
            passwordEdit.setTextColor(context.resources.getColor(R.color.j_))
            passwordEdit.setBackgroundResource(R.drawable.d6)
            passwordEdit.highlightColor = context.resources.getColor(R.color.iq)
            passwordEdit.setForegroundColor(false)
            EditTextStyler.setCursorColor(passwordEdit, context.resources.getColor(R.color.iq))
        }
    }
}
