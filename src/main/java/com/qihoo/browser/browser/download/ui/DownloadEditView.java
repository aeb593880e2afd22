/*
 * Inflates the download edit and action bar layout into this RelativeLayout and hands its buttons
 * and bars out through getters, so a host can wire clicks and visibility itself. setEditMode only
 * recolors these views: true applies the same resources as the night branch of
 * DownloadChildActivity.onThemeChanged, and false applies the day set. It changes no visibility,
 * text or enabled state.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.truefruit.browser.R;

public class DownloadEditView extends RelativeLayout {
    private TextView selectAllView;
    private TextView moveView;
    private TextView deleteView;
    private TextView finishView;
    private TextView editView;
    private View editLayout;
    private View bottomLayout;
    private View divider;

    public DownloadEditView(Context context) {
        // Passes a null attribute set to the two-argument constructor, so views built in code also
        // get their children inflated.
        this(context, null);
    }

    public DownloadEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's views to this view, which is what
        // lets the findViewById calls below find them.
        inflate(getContext(), R.layout.dk, this);
        bottomLayout = findViewById(R.id.xa);
        editLayout = findViewById(R.id.xf);
        selectAllView = (TextView) findViewById(R.id.xb);
        moveView = (TextView) findViewById(R.id.xc);
        deleteView = (TextView) findViewById(R.id.xd);
        finishView = (TextView) findViewById(R.id.xe);
        editView = (TextView) findViewById(R.id.xg);
        divider = findViewById(R.id.x9);
    }

    public TextView getDeleteView() {
        return deleteView;
    }

    public TextView getMoveView() {
        return moveView;
    }

    public TextView getSelectAllView() {
        return selectAllView;
    }

    public TextView getFinishView() {
        return finishView;
    }

    public TextView getEditView() {
        return editView;
    }

    public View getEditLayout() {
        return editLayout;
    }

    public View getBottomLayout() {
        return bottomLayout;
    }

    /**
     * Unlike DownloadChildActivity.onThemeChanged, this touches no empty view, since none is
     * looked up here.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            ColorStateList itemColor = getResources().getColorStateList(R.color.v_);
            deleteView.setTextColor(getResources().getColorStateList(R.color.vi));
            editView.setTextColor(itemColor);
            selectAllView.setTextColor(itemColor);
            moveView.setTextColor(itemColor);
            finishView.setTextColor(itemColor);
            divider.setBackgroundResource(R.color.i7);
            bottomLayout.setBackgroundResource(R.color.i_);
            editLayout.setBackgroundResource(R.color.i_);
        } else {
            ColorStateList itemColor = getResources().getColorStateList(R.color.v9);
            deleteView.setTextColor(getResources().getColorStateList(R.color.vh));
            editView.setTextColor(itemColor);
            selectAllView.setTextColor(itemColor);
            moveView.setTextColor(itemColor);
            finishView.setTextColor(itemColor);
            divider.setBackgroundResource(R.color.i6);
            bottomLayout.setBackgroundResource(R.color.i9);
            editLayout.setBackgroundResource(R.color.i9);
        }
    }
}
