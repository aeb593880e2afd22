/*
 * Clips the image to an oval the size of the view. The outline provider supplies the shape, and
 * clipToOutline applies it. CENTER_CROP fills the whole box first, so no empty corners show inside
 * the circle. A view that is not square gives an ellipse.
 */
package com.qihoo.browser.coffer;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/** An image shown in a circle (the avatar). */
public class CircularImage extends ImageView {
    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
