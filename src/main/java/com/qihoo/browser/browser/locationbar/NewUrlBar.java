package com.qihoo.browser.browser.locationbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.theme.models.ThemeModel;
import com.truefruit.browser.R;

/** The address field: shows the page's address; what the user types (an address or search words) is opened in the tab. */
public class NewUrlBar extends LinearLayout {
    private final EditText mInput;
    private final boolean mExpand;
    private ViewGroup mHomeParent;
    private ViewGroup.LayoutParams mHomeParams;
    private int mHomeIndex;

    public NewUrlBar(Context context, AttributeSet attrs, boolean expand) {
        super(context, attrs);
        mExpand = expand;
        mInput = new EditText(context);
        mInput.setId(R.id.url_bar_input);
        mInput.setSingleLine(true);
        mInput.setHint(R.string.url_bar_hint);
        mInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        mInput.setSelectAllOnFocus(true);
        mInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                open(v.getText().toString());
                return true;
            }
            return false;
        });
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInput() {
        return mInput;
    }

    public boolean isExpand() {
        return mExpand;
    }

    /** Opens what was typed in the browser's tab. */
    public void open(String input) {
        BrowserActivity activity = AppContext.getBrowserActivity();
        if (activity != null && activity.getHomeRootView() != null) {
            mInput.clearFocus();
            activity.getHomeRootView().loadInput(input);
        }
    }

    public void setUrl(String url) {
        if (!mInput.hasFocus()) mInput.setText(url);
    }

    /**
     * Moves the bar into the given layout; with no layout it goes back to where it was first placed.
     */
    public void setParentLayout(RelativeLayout layout, RelativeLayout.LayoutParams lp) {
        if (mHomeParent == null && getParent() instanceof ViewGroup) {
            mHomeParent = (ViewGroup) getParent();
            mHomeParams = getLayoutParams();
            mHomeIndex = mHomeParent.indexOfChild(this);
        }
        ViewGroup target = layout != null ? layout : mHomeParent;
        if (target == null || getParent() == target) return;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        if (layout != null) {
            layout.addView(this, lp);
        } else {
            mHomeParent.addView(this, Math.min(mHomeIndex, mHomeParent.getChildCount()), mHomeParams);
        }
    }

    public void onThemeChanged(ThemeModel model) {
        boolean night = model != null && model.isNightMode();
        mInput.setTextColor(night ? Color.LTGRAY : Color.BLACK);
        mInput.setHintTextColor(night ? 0xFFA0A0A0 : Color.DKGRAY);
    }
}
