/*
 * An image view that only adds a day and night opacity switch.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The share button at the end of a video row; dimmed at night. */
public class DownloadItemRightBtn extends ImageView {
    public DownloadItemRightBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets an absolute opacity, half at night and full by day, so repeated calls never compound.
     */
    public void setNightMode(boolean night) {
        setAlpha(night ? 0.5f : 1f);
    }
}
