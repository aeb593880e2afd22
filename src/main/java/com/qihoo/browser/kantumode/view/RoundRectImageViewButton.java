/*
 * Draws the image as usual, then, while selected, a round-cornered ring on top whose colour
 * contrasts with the ColorDrawable background; any other background counts as black and gets a
 * white ring.
 */
package com.qihoo.browser.kantumode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A colour button of the pen popup: a rounded swatch that draws a ring while it is selected, white on
 * a dark swatch and black on a light one.
 */
public class RoundRectImageViewButton extends ImageView {
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundRectImageViewButton(Context context) {
        this(context, null);
    }

    public RoundRectImageViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRing.setStyle(Paint.Style.STROKE);
        // 3dp, turned into pixels for this screen.
        mRing.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            int swatch = getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : Color.BLACK;
            mRing.setColor(Color.luminance(swatch) > 0.5f ? Color.BLACK : Color.WHITE);
            // Half the stroke inward so the ring is not clipped at the edges; at density 2 the
            // width is 6 px and the inset 3.
            float inset = mRing.getStrokeWidth() / 2;
            mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // A quarter of the shorter side: 80 by 60 px gives 15.
            float radius = Math.min(getWidth(), getHeight()) / 4f;
            canvas.drawRoundRect(mRect, radius, radius, mRing);
        }
    }
}
