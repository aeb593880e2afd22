package com.qihoo.browser.browser.locationbar.customedittext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/** An edit field that reports focus changes and takes day or night text colours. */
public class CustomEditText extends EditText {
    public interface FocusCallBack {
        void onFocusChanged(boolean focused);
    }

    private FocusCallBack mFocusCallBack;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusCallBack(FocusCallBack callBack) {
        mFocusCallBack = callBack;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mFocusCallBack != null) mFocusCallBack.onFocusChanged(focused);
    }

    /** Text and hint colours for the night (true) or day theme. */
    public void setForegroundColor(boolean night) {
        setTextColor(night ? Color.LTGRAY : Color.BLACK);
        setHintTextColor(night ? 0xFFA0A0A0 : 0xFF6E6E6E);
    }
}
