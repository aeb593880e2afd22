/*
 * A horizontal row built in code from a hidden label icon, a single-line edit field that takes the
 * remaining width, and a hidden clear button. A text watcher shows the clear button while the
 * field holds text, and applyTheme dims both icons at night.
 */
package com.qihoo.browser.browser.favhis;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.browser.browser.locationbar.customedittext.CustomEditText;
import com.qihoo.browser.theme.models.ThemeModel;

/** An edit field with a label icon before it and a clear button after it (shown while there is text). */
public class EditTextWithDeleteButton extends LinearLayout {
    private final ImageView mLabel;
    private final CustomEditText mEditText;
    private final ImageView mDelete;

    public EditTextWithDeleteButton(Context context) {
        // Passes null attributes, so XML and code construction share one setup.
        this(context, null);
    }

    public EditTextWithDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Both icons are squares of 36 dp; at density 3 that is 108 px.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        mLabel = new ImageView(context);
        mLabel.setVisibility(GONE);
        addView(mLabel, new LayoutParams(size, size));
        mEditText = new CustomEditText(context);
        mEditText.setSingleLine(true);
        mEditText.setBackground(null);
        // Width 0 with weight 1 gives the field all the space the two icons leave.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mDelete = new ImageView(context);
        mDelete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mDelete.setVisibility(GONE);
        // Clearing fires the watcher below with empty text, which hides this button again.
        mDelete.setOnClickListener(v -> mEditText.setText(null));
        addView(mDelete, new LayoutParams(size, size));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                // The watcher runs on every change, typed or set from code, so setText also keeps
                // the button's visibility right.
                mDelete.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public CustomEditText getEditText() {
        return mEditText;
    }

    public CharSequence getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setLabelVisibility(int visibility) {
        mLabel.setVisibility(visibility);
    }

    public void setLabelIcon(int resId) {
        mLabel.setImageResource(resId);
    }

    public void focusAndShowKeyboard() {
        mEditText.requestFocus();
        // The caret moves to the end of any existing text before the keyboard is asked for.
        mEditText.setSelection(mEditText.length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request is skipped when the input method service is unavailable.
        if (imm != null) imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void applyTheme(ThemeModel model) {
        // A null theme counts as day.
        boolean night = model != null && model.isNightMode();
        mEditText.setForegroundColor(night);
        float alpha = night ? 0.5f : 1f;
        mLabel.setAlpha(alpha);
        mDelete.setAlpha(alpha);
    }
}
