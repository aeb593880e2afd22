/*
 * Draws short vertical divider lines between the children of a horizontal tag row. The lines are
 * drawn on top of the children after they are drawn. Their x positions come from the children's
 * right edges in the content view found by id. They are centred vertically using this view's
 * height and lineLength. selectedIndex suppresses the two lines around one child, and
 * updateLineColor switches the paint colour to suit the theme.
 */
package com.qihoo.browser.homepage.foldscreen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout

import com.qihoo.browser.R
import com.qihoo.browser.theme.models.ThemeModel

import reform.util.DensityUtils

class WebTagsContentLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Stroke thickness, used as the paint's stroke width.
     */
    private val lineWidth = DensityUtils.dp2px(context, 0.6f).toFloat()

    /**
     * Divider height in pixels, used to centre each line vertically.
     */
    private val lineLength = DensityUtils.dp2px(context, 13f)

    private val linePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#BBBBBB")
            strokeWidth = lineWidth
        }
    }

    // No divider is drawn on either side of the child at this index
    @JvmField
    var selectedIndex = -1

    init {
        // Clears the ViewGroup default that skips this view's own drawing.
        setWillNotDraw(false)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        val content = findViewById<WebTagsContentLinearLayout>(R.id.tags_scroll_content)
        val count = content.childCount
        // Integer arithmetic. For example, height 40 and lineLength 13 give start 13 and end 26.
        val start = (height - lineLength) / 2
        val end = start + lineLength
        for (i in 0 until count) {
            // With selectedIndex 2, the lines after children 1 and 2 (the selected child's left
            // and right edges) are skipped. With -1, no line is skipped.
            if (selectedIndex == i || selectedIndex == (i + 1)) {
                continue
            }
            val child = findViewById<WebTagsContentLinearLayout>(R.id.tags_scroll_content).getChildAt(i)
            val right = child.right
            // One line is drawn at every child's right edge that is not skipped, including after
            // the last child.
            canvas?.drawLine(right.toFloat(), start.toFloat(), right.toFloat(), end.toFloat(), linePaint)
        }
    }

    /**
     * Night theme takes priority over white foreground. The default grey matches the paint's
     * initial colour. No invalidate happens here, so the new colour shows on the next draw.
     */
    fun updateLineColor(curModel: ThemeModel) {
        linePaint.color = if (curModel.isNightTheme()) {
            Color.parseColor("#555555")
        } else if (ExpandScreenHeader.useWhiteForeground(curModel)) {
            Color.parseColor("#ffffff")
        } else {
            Color.parseColor("#bbbbbb")
        }
    }
}
