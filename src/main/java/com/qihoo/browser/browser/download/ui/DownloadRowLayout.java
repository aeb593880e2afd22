/*
 * A row layout that paints its ProgressOverlay onto its own canvas before its content draws, so
 * the progress sits under the row.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A download list row that draws its task's progress (ProgressOverlay) behind its content. */
public class DownloadRowLayout extends LinearLayout {
    private final ProgressOverlay overlay = new ProgressOverlay(this);

    public DownloadRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw unless this flag is cleared, and then the overlay would
        // never paint.
        setWillNotDraw(false);
    }

    public ProgressOverlay getProgressOverlay() {
        return overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill color is set again before every draw, so each frame uses this constant.
        overlay.setFillColor(0x2233A0FF);
        overlay.drawProgress(canvas);
        super.onDraw(canvas);
    }
}
