// Stand-in for the vendor's UI library (com.qihoo.common.ui), which no registry serves: tints an EditText's
// cursor, selection handles and underline.
package com.qihoo.common.ui.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

public class EditTextStyler {
    public static void setCursorColor(EditText editText, int color) {
        if (editText == null) return;
        ColorDrawable cursor = new ColorDrawable(color);
        cursor.setBounds(0, 0, Math.max(2, Math.round(2 * editText.getResources().getDisplayMetrics().density)), editText.getLineHeight());
        editText.setTextCursorDrawable(cursor);
    }

    public static void applyTintColor(EditText editText, int color) {
        if (editText == null) return;
        editText.setBackgroundTintList(ColorStateList.valueOf(color));
        editText.setHighlightColor((color & 0x00FFFFFF) | 0x55000000);
    }

    /** Cursor and tint in one call. */
    public static void apply(EditText editText, int color) {
        setCursorColor(editText, color);
        applyTintColor(editText, color);
    }
}
