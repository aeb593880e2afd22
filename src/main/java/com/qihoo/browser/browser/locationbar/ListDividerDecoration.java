package com.qihoo.browser.browser.locationbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

/** A list's divider line, drawn from a drawable resource. */
public class ListDividerDecoration extends DividerItemDecoration {
    private final Context mContext;

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
        mContext = context;
    }

    public void setDividerResource(int resId) {
        setDrawable(ContextCompat.getDrawable(mContext, resId));
    }
}
