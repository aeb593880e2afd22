package com.qihoo.browser.browser.locationbar.customedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The app's text field: its text colour follows the day/night theme. */
public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForegroundColor(boolean night) {
        setTextColor(night ? 0xFF8A8A8A : 0xFF222222);
        setHintTextColor(night ? 0xFF555555 : 0xFFAAAAAA);
    }
}
