// Stand-in for the vendor's common library (com.qihoo.common.input), which no registry serves: hides the soft
// keyboard of a view.
package com.qihoo.common.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputHelper {
    public static void hide(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
