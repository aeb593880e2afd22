/*
 * Opens the no-disturb time dialog from the message settings with a stored start of 22:30, lays
 * the picker out at 600x500 and drags the minute wheel upward. Confirming must store 22:32, so a
 * two-row drag moves the minutes by two.
 */
package com.qihoo.browser.coffer;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.browser.ViewIds;
import com.qihoo.browser.activity.SettingMessageActivity;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ToolsTimePickerTest {
    @Test
    public void aDragOnTheNoDisturbDialogsWheelSetsTheStoredTime() {
        AppSettings.BrowserSettings.setNoDisturbStartTime("22:30");
        SettingMessageActivity screen = Robolectric.buildActivity(SettingMessageActivity.class).setup().get();
        screen.findViewById(R.id.b6v).performClick();
        screen.findViewById(R.id.setting_message_not_disturb_layout).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CommonTimePicker picker = dialog.findViewById(R.id.axz);
        picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 600, 500);
        CommonScrollPicker minutes = picker.findViewById(ViewIds.id.common_pick_minute);
        // A row's height is taken as a fifth of the wheel's height. The up event lands 2*row above
        // the down at y=200, a two-row upward drag that turns 30 into 32.
        float row = minutes.getHeight() / 5f;
        minutes.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        minutes.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 200 - 2 * row, 0));
        dialog.findViewById(R.id.tk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("22:32", AppSettings.BrowserSettings.getNoDisturbStartTime());
    }
}
