/*
 * Builds its screen from intent extras through pageView, then opens a notice dialog over it when
 * dialog_switch is 1.
 */
package com.drabevia.sdk.mduisdk;

import android.content.Intent;
import android.os.Bundle;

/** Outside-task page (and pages opened by jumpNewPage): the page with its title, bottom tip and opening notice. */
public class AsoWebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String title = in.getStringExtra(Constants.EXTRA_TITLE);
        // The bottom tip shows only when bottom_tip_switch is 1; any other value, or none, gives
        // no tip.
        String tip = in.getIntExtra("bottom_tip_switch", 0) == 1 ? in.getStringExtra("bottom_tip_msg") : null;
        // A missing title becomes an empty title line.
        pageView(title == null ? "" : title, tip, in.getStringExtra(Constants.EXTRA_URL));
        if (in.getIntExtra("dialog_switch", 0) == 1) {
            new TipDialog(this, "提示", in.getStringExtra("dialog_msg"), null).show();
        }
    }
}
