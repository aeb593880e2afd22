/*
 * start bumps one of two static counters, stores it under its preference key and opens this guide.
 * The guide shows one message and a button. The button either requests overlay permission, or
 * opens usage-access settings and then AppListActivity, and it closes the guide in both cases.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.permission.AppListActivity;
import com.drabevia.sdk.mduisdk.permission.FloatWindowManager;
import com.drabevia.sdk.mduisdk.util.PrefUtil;

/** Permission guide: the overlay permission (float guide) or usage access; each start counted for the day. */
public class TipActivity2 extends BaseActivity {
    /**
     * Kept in memory; start stores the incremented field rather than reading the preference back.
     */
    public static int showFloatNum;
    public static int tipCount;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isShowing;
    public static boolean isCpaClick;
    /**
     * Set by MdTaskSdk.init.
     */
    public static boolean isNewUser;

    public static void start(Activity activity, boolean showFloatGuide) {
        if (showFloatGuide) {
            PrefUtil.getInstance(activity).putInt(Constants.KEY_SHOW_FLOAT_NUM, ++showFloatNum);
        } else {
            PrefUtil.getInstance(activity).putInt(Constants.KEY_TIP_COUNT, ++tipCount);
        }
        activity.startActivity(new Intent(activity, TipActivity2.class).putExtra("float", showFloatGuide));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        // The same flag start put in the intent picks both the message and the button's action.
        final boolean floatGuide = getIntent().getBooleanExtra("float", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView text = new TextView(this);
        text.setText(floatGuide ? "请开启悬浮窗权限，试玩时可随时查看任务奖励" : "请开启查看应用使用情况权限，以便确认任务完成");
        root.addView(text);
        Button open = new Button(this);
        open.setText("去开启");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatGuide) {
                    FloatWindowManager.getInstance().requestFloatWindowPermission(TipActivity2.this);
                } else {
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    startActivity(new Intent(TipActivity2.this, AppListActivity.class));
                }
                // Finishes the guide whichever path ran, so returning from settings does not land
                // on it again.
                finish();
            }
        });
        root.addView(open);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
