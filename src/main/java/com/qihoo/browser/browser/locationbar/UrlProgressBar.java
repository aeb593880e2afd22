package com.qihoo.browser.browser.locationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The thin bar that shows how far the page has loaded (0-100). */
public class UrlProgressBar extends ProgressBar {
    public UrlProgressBar(Context context) {
        this(context, null);
    }

    public UrlProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
