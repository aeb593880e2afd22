/*
 * Shows details of one image taken from the launching intent's extras: its URL, its size in
 * kilobytes and its pixel dimensions. onCreate inflates the layout and then initViews fills the
 * text views once, keeping the URL in a field. onClick later copies that URL to the clipboard with
 * a toast, or finishes the activity, depending on the clicked view's id. onThemeChanged resets the
 * title bar's back drawable and recolours the titles, values and copy control with one of two
 * colour sets, chosen by night mode.
 */
package com.qihoo.browser.kantumode

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.truefruit.browser.R
import com.qihoo.browser.ViewIds
import com.qihoo.browser.activity.ActivityBase
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.ToastHelper
import com.qihoo.browser.util.TextHighlighter
import com.qihoo.browser.util.ClipboardUtils

class ImageInfoActivity : ActivityBase(), View.OnClickListener {

    /**
     * Null until initViews runs, and still null if the intent has no URL extra; onClick copies
     * nothing in that case.
     */
    private var imageUrl: String? = null
    /**
     * These keys must match the extra names the launching code puts on the intent.
     */
    private val urlExtraKey = "url"
    private val sizeExtraKey = "size"
    private val widthExtraKey = "width"
    private val heightExtraKey = "height"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because every findViewById call there looks
        // inside it.
        setContentView(R.layout.ab)
        initViews()
    }

    private fun initViews() {
        findViewById<View>(ViewIds.id.title_bar).findViewById<TextView>(ViewIds.id.title).setText(R.string.sv)
        findViewById<View>(ViewIds.id.title_bar).findViewById<TextView>(ViewIds.id.back).setOnClickListener(this)
        findViewById<TextView>(ViewIds.id.id_image_copy).setOnClickListener(this)
        TextHighlighter.applyColor(findViewById<TextView>(ViewIds.id.id_image_copy), resources.getColor(R.color.en))
        // A missing extra leaves both this field and the URL text view null.
        imageUrl = intent.getStringExtra(urlExtraKey)
        findViewById<TextView>(ViewIds.id.id_image_url).text =
                imageUrl
        // The extra is divided by 1024 to give kilobytes, and an absent extra gives 0, shown as
        // 0.0KB. For 1500 the result is 1.46484375, which the next step turns into 1.46KB.
        val size = 1.0f * intent.getIntExtra(sizeExtraKey, 0) / 1024
        // This keeps two decimals: 1.23456 becomes 123.456, rounds to 123, then
        // 1.23.
        val sizeTwoDecimals = Math.round(100 * size) / 100.0f
        findViewById<TextView>(ViewIds.id.id_image_size).text =
                sizeTwoDecimals.toString() + "KB"
        // Absent width or height extras default to 0, so the label reads 0x0.
        val width = intent.getIntExtra(widthExtraKey, 0)
        val height = intent.getIntExtra(heightExtraKey, 0)
        findViewById<TextView>(ViewIds.id.id_image_dimension).text =
                "$width" + "x" + height
    }

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        // setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic size
        // is set first.
        val drawable = resources.getDrawable(R.drawable.aem)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        findViewById<View>(ViewIds.id.title_bar).findViewById<TextView>(ViewIds.id.back)
                    .setCompoundDrawables(drawable, null, null, null)
        // Both branches recolour the same views: titles with one colour, values with another, and
        // the copy control with its own colour and background.
        if (curModel.isNightMode()) {
            findViewById<View>(ViewIds.id.title_bar).findViewById<TextView>(ViewIds.id.title)
                    .setTextColor(resources.getColor(R.color.ja))
            findViewById<TextView>(ViewIds.id.id_image_copy_title)
                    .setTextColor(resources.getColor(R.color.ja))
            findViewById<TextView>(ViewIds.id.id_image_size_title)
                    .setTextColor(resources.getColor(R.color.ja))
            findViewById<TextView>(ViewIds.id.id_image_dimension_title)
                    .setTextColor(resources.getColor(R.color.ja))
            findViewById<TextView>(ViewIds.id.id_image_url)
                    .setTextColor(resources.getColor(R.color.jr))
            findViewById<TextView>(ViewIds.id.id_image_size)
                    .setTextColor(resources.getColor(R.color.jr))
            findViewById<TextView>(ViewIds.id.id_image_dimension)
                    .setTextColor(resources.getColor(R.color.jr))
            findViewById<TextView>(ViewIds.id.id_image_copy).setTextColor(resources.getColor(R.color.ju))
            findViewById<TextView>(ViewIds.id.id_image_copy).setBackgroundResource(R.drawable.be)
        } else {
            findViewById<View>(ViewIds.id.title_bar).findViewById<TextView>(ViewIds.id.title)
                    .setTextColor(resources.getColor(R.color.j_))
            findViewById<TextView>(ViewIds.id.id_image_copy_title)
                    .setTextColor(resources.getColor(R.color.j_))
            findViewById<TextView>(ViewIds.id.id_image_size_title)
                    .setTextColor(resources.getColor(R.color.j_))
            findViewById<TextView>(ViewIds.id.id_image_dimension_title)
                    .setTextColor(resources.getColor(R.color.j_))
            findViewById<TextView>(ViewIds.id.id_image_url)
                    .setTextColor(resources.getColor(R.color.jq))
            findViewById<TextView>(ViewIds.id.id_image_size)
                    .setTextColor(resources.getColor(R.color.jq))
            findViewById<TextView>(ViewIds.id.id_image_dimension)
                    .setTextColor(resources.getColor(R.color.jq))
            findViewById<TextView>(ViewIds.id.id_image_copy).setTextColor(resources.getColor(R.color.jt))
            findViewById<TextView>(ViewIds.id.id_image_copy).setBackgroundResource(R.drawable.bd)
        }
    }

    /**
     * Only the ids R.id.gv and R.id.gl do anything; clicks from any other view are ignored.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.gv) {
            // Copying and the toast are skipped when no URL arrived, so the click has no effect.
            if (imageUrl != null) {
                ClipboardUtils.copyText(this, imageUrl)
                ToastHelper.getInstance().showToast(this, R.string.t0)
            }
        } else if (v.id == R.id.gl) {
            finish()
        }
    }

}
