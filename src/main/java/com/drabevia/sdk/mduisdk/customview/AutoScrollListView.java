/*
 * A ListView whose onTouchEvent always returns false, so user drags never scroll it itself and
 * only programmatic scrolling moves it.
 */
package com.drabevia.sdk.mduisdk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A list moved by the guide only (touches ignored). */
public class AutoScrollListView extends ListView {
    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
