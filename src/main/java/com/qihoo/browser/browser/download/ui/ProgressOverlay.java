/*
 * Paints a download's progress as a filled rectangle clipped to the completed share of the host
 * view's width. The host sets the fill color once it is measured, calls drawProgress from its own
 * drawing, and moves the state through reset, setPaused, setError, setProgress or setState, each
 * of which invalidates the view so it redraws. Progress is drawn only in states 256, 257, 258 and
 * 261.
 */
package com.qihoo.browser.browser.download.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ProgressOverlay {

    private View view;

    /**
     * Kept between 0 and 100 by setProgress.
     */
    private float progress;
    // 256 after reset, 257 paused, 258 error, 259 finished
    private int state;

    private GradientDrawable fillDrawable;
    /**
     * Starting at -1 makes the first setFillColor call build the drawable whatever the measured
     * size.
     */
    private int lastWidth            = -1;
    private int lastHeight           = -1;

    public ProgressOverlay(View view) {
        this.view = view;
    }

    /**
     * Does nothing for a negative measured size; the drawable is rebuilt, and the color applied,
     * only when the size differs from the last call.
     */
    public void setFillColor(int fillColor) {
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        if (w < 0 || h < 0) { return; }

        if(lastWidth != w || lastHeight != h) {
            lastWidth = w;
            lastHeight = h;
            fillDrawable = createFillDrawable();
            fillDrawable.setColor( fillColor );
            fillDrawable.setBounds(0, 0, w, h);
        }
    }

    /**
     * State 259 and any state not listed draw nothing, so a finished download shows no fill.
     */
    public void drawProgress(Canvas canvas) {
        switch (this.state) {
            case 256:
            case 257:
            case 258:
            case 261:
                break;
            default:
                return;
        }

        if(this.progress >= 0) {
            Rect bounds = this.fillDrawable.getBounds();
            // The fill's right edge is proportional to progress; 40 percent of a 200px-wide
            // drawable clips at 80px.
            float fillRight = (this.progress/100.f) * (bounds.right - bounds.left);
            canvas.save();
            canvas.clipRect(bounds.left, bounds.top, fillRight, bounds.bottom);
            this.fillDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private GradientDrawable createFillDrawable() {
        GradientDrawable result = new GradientDrawable();
        result.setShape(GradientDrawable.RECTANGLE);

        return result;
    }

    /**
     * Clamps the value; anything at or above 100 also sets the finished state, so 150 gives 100
     * and state 259.
     */
    public void setProgress(int progress) {
        if(progress < 0) {
            this.progress = 0;
        } else if(progress < 100) {
            this.progress = progress;
        } else {
            this.progress = 100;
            this.state = 259;
        }

        view.invalidate();
    }

    public void reset() {
        this.state = 256;
        this.progress = 0;
        view.invalidate();
    }

    public void setError() {
        this.state = 258;
        view.invalidate();
    }

    public void setPaused() {
        this.state = 257;
        view.invalidate();
    }

    /**
     * 259 goes through setProgress(100) and 256 through reset, so both also set their progress
     * value; any other code is stored as given.
     */
    public void setState(int state) {
        switch(state){
            case 259:
                setProgress( 100 );
                break;
            case 256:
                reset();
                break;
            default:
                this.state = state;
                view.invalidate();
                break;
        }
    }
}
