/*
 * Styles a TextView as a rounded colour swatch. Each setStyle call builds a new drawable with a
 * 4dp corner radius and marks the view selected to match. The border is 2dp blue when selected and
 * 1dp translucent black otherwise.
 */
package com.qihoo.browser.browser.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A colour swatch with its label: the swatch's colour, and a blue border when it is the selected one. */
public class BorderColorTextView extends TextView {

    public BorderColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(int position, int bgColor, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        float density = getResources().getDisplayMetrics().density;
        drawable.setColor(bgColor);
        drawable.setCornerRadius(4 * density);
        drawable.setStroke(Math.round((selected ? 2 : 1) * density), selected ? 0xFF2D85F0 : 0x1F000000);
        setBackground(drawable);
        setSelected(selected);
        // a label that would not read on its swatch is drawn black or white, whichever reads
        if (ColorUtils.calculateContrast(getCurrentTextColor(), bgColor) < 4.5) {
            setTextColor(ColorUtils.calculateContrast(Color.BLACK, bgColor) > ColorUtils.calculateContrast(Color.WHITE, bgColor)
                    ? Color.BLACK : Color.WHITE);
        }
    }
}
