package com.qihoo.browser.coffer;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo.browser.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTimePickerTest {
    @Test
    public void whatIsSetIsReadBackAndADragTurnsTheWheel() {
        CommonTimePicker picker = new CommonTimePicker(RuntimeEnvironment.getApplication());
        assertEquals(8, picker.getHourOfDay());
        assertEquals(0, picker.getMinute());
        picker.setHour(22);
        picker.setMinute(30);
        picker.setSecond(59);
        picker.setMinute(75); // not a minute: the wheel keeps its value
        assertEquals(22, picker.getHourOfDay());
        assertEquals(30, picker.getMinute());
        assertEquals(59, picker.getSecond());

        picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 600, 500);
        CommonScrollPicker minutes = picker.findViewById(ViewIds.id.common_pick_minute);
        float row = minutes.getHeight() / 5f;
        minutes.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        minutes.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 200 - 2 * row, 0));
        assertEquals(32, picker.getMinute());
    }
}
