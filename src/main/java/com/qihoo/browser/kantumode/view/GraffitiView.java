/*
 * Records touch drags as strokes, each with its own Paint fixed when the drag starts, and redraws
 * them all in order onto an offscreen bitmap on every draw. Eraser strokes use CLEAR, so on that
 * bitmap they remove only earlier strokes and leave whatever lies under the view. Undo drops the
 * last stroke, pen or eraser, and the listener hears the count after a stroke ends and after undo.
 */
package com.qihoo.browser.kantumode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

/** The doodle layer over an image: pen strokes in a colour and width, eraser strokes, undo of the last stroke. */
public class GraffitiView extends View {
    /**
     * Only TYPE_ERASER is checked; any other type draws as a pen.
     */
    public static final int TYPE_PEN = 0;
    public static final int TYPE_ERASER = 4;

    public interface OnPathChangeListener {
        void onStrokeCountChanged(int strokeCount);
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    /**
     * In drawing order; later strokes paint over, or with the eraser clear, earlier ones.
     */
    private final List<Stroke> mStrokes = new ArrayList<>();
    private OnPathChangeListener mListener;
    private int mType = TYPE_PEN;
    private int mPenColor;
    private float mPenWidth = 6f;
    private float mEraserWidth = 24f;
    /**
     * Non-null only between a press and its release.
     */
    private Stroke mCurrent;
    private Bitmap mLayer;
    private float mLastX, mLastY;

    public GraffitiView(Context context) {
        super(context);
        mPenColor = context.getResources().getColor(R.color.q_);
    }

    public void setOnPathChangeListener(OnPathChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentType(int type) {
        mType = type;
    }

    public int getCurrentType() {
        return mType;
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setPenStrokeWidth(float width) {
        mPenWidth = width;
    }

    public void setEraserStrokeWidth(float width) {
        mEraserWidth = width;
    }

    public int getStrokeCount() {
        return mStrokes.size();
    }

    public boolean hasDrawing() {
        return !mStrokes.isEmpty();
    }

    /** Takes back the last stroke. */
    public void undo() {
        if (mStrokes.isEmpty()) return;
        mStrokes.remove(mStrokes.size() - 1);
        invalidate();
        notifyCount();
    }

    /**
     * After release the next onDraw makes a new layer bitmap.
     */
    public void release() {
        mStrokes.clear();
        mCurrent = null;
        if (mLayer != null) {
            mLayer.recycle();
            mLayer = null;
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Round joins and caps keep the smoothed segments and stroke ends free of corners.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (mType == TYPE_ERASER) {
            paint.setStrokeWidth(mEraserWidth);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(mPenWidth);
            paint.setColor(mPenColor);
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The paint is made now, so colour, width or type changes apply from the next
                // stroke on.
                mCurrent = new Stroke(newPaint());
                mCurrent.path.moveTo(x, y);
                // Added on press so the stroke shows while drawn; the listener is told only on
                // release.
                mStrokes.add(mCurrent);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    // Curves with the last point as control to the midpoint; last (0,0) and new
                    // (10,20) end the curve at (5,10), and the next move continues from there,
                    // smoothing the line.
                    mCurrent.path.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrent != null) {
                    // Finishes the path at the release point, past the last midpoint.
                    mCurrent.path.lineTo(x, y);
                    mCurrent = null;
                    notifyCount();
                }
                break;
            default:
                // Other actions, such as a second finger, are not handled and do not redraw.
                return false;
        }
        invalidate();
        return true;
    }

    private void notifyCount() {
        if (mListener != null) mListener.onStrokeCountChanged(mStrokes.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A bitmap cannot be made with zero width or height.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (mLayer == null || mLayer.getWidth() != getWidth() || mLayer.getHeight() != getHeight()) {
            mLayer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Cleared and redrawn every time, as undo must bring back what an eraser stroke cleared.
        mLayer.eraseColor(Color.TRANSPARENT);
        Canvas layer = new Canvas(mLayer);
        for (Stroke stroke : mStrokes) layer.drawPath(stroke.path, stroke.paint);
        canvas.drawBitmap(mLayer, 0, 0, null);
    }
}
