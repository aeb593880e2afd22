/*
 * Shows an error screen whose only actions close it: tapping either the close container or the
 * close button calls finish. onCreate inflates the layout, stores the views in fields, then
 * applies the current theme through onThemeChanged, which the base class may also call later.
 * Applying a theme recolours the two hint texts, rebuilds the close button's rounded background
 * and sets the image drawables, with one branch for theme type 3, one for night and one for every
 * other type.
 */
package com.qihoo.browser.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.DrawableUtils;
import com.truefruit.browser.R;

public class RewardVideoAdErrorActivity extends ActivityBase implements View.OnClickListener {
    private static final String logTag = "RewardVideoAdErrorActivity";
    private LinearLayout contentLayout;
    private FrameLayout closeContainer;
    private ImageView errorImage, secondaryImage;
    private TextView centerHintText, bottomHintText, closeButton;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.al);
        contentLayout = (LinearLayout) findViewById(R.id.i1);
        closeContainer = (FrameLayout) findViewById(R.id.i2);
        errorImage = (ImageView) findViewById(R.id.i3);
        centerHintText = (TextView) findViewById(R.id.tv_center_hint);
        bottomHintText = (TextView) findViewById(R.id.tv_bottom_hint);
        closeButton = (TextView) findViewById(R.id.i5);
        secondaryImage = (ImageView) findViewById(R.id.i4);

        // This must run after the lookups above, because onThemeChanged dereferences the view
        // fields and would throw a NullPointerException if they were still null.
        onThemeChanged(ThemeModeManager.getInstance().getCurrentTheme());

        closeContainer.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        int viewId = v.getId();
        // Both clickable views close the screen; clicks from any other view are ignored.
        if (viewId == R.id.i2 || viewId == R.id.i5) {
            finish();
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onThemeChanged(ThemeModel themeModel) {
        // A null theme returns before super.onThemeChanged, so neither this class nor the base
        // applies anything.
        if (themeModel == null) {
            return;
        }
        super.onThemeChanged(themeModel);
        switch (themeModel.getThemeType()) {
            case 3:
                bottomHintText.setTextColor(getResources().getColor(R.color.jb));
                centerHintText.setTextColor(getResources().getColor(R.color.jb));
                closeButton.setBackground(DrawableUtils.createRoundRectDrawable(this, R.color.pt, 8.0f));
                closeButton.setTextColor(getResources().getColor(R.color.px));
                errorImage.setImageResource(R.drawable.b1x);
                secondaryImage.setImageDrawable(getResources().getDrawable(R.drawable.aup));
                break;
            case ThemeModel.TYPE_NIGHT:
                bottomHintText.setTextColor(getResources().getColor(R.color.ja));
                centerHintText.setTextColor(getResources().getColor(R.color.ja));
                closeButton.setBackground(DrawableUtils.createRoundRectDrawable(this, R.color.ps, 8.0f));
                closeButton.setTextColor(getResources().getColor(R.color.pw));
                errorImage.setImageResource(R.drawable.b1x);
                // mutate() gives this drawable its own state, so setAlpha(128), about half of 255,
                // dims only this copy and not other drawables loaded from the same resource.
                Drawable drawableAlphaLight = getResources().getDrawable(R.drawable.aup).mutate();
                drawableAlphaLight.setAlpha(128);
                secondaryImage.setImageDrawable(drawableAlphaLight);
                break;
            default:
                bottomHintText.setTextColor(getResources().getColor(R.color.j_));
                centerHintText.setTextColor(getResources().getColor(R.color.j_));
                closeButton.setBackground(DrawableUtils.createRoundRectDrawable(this, R.color.pr, 8.0f));
                closeButton.setTextColor(getResources().getColor(R.color.pv));
                errorImage.setImageResource(R.drawable.b1x);
                secondaryImage.setImageDrawable(getResources().getDrawable(R.drawable.aup));
                // Only the default branch sets the content background, to white; the other two
                // branches leave the existing background unchanged.
                contentLayout.setBackgroundColor(Color.WHITE);
                break;
        }
    }
}
