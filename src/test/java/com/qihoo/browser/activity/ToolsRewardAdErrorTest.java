/*
 * Checks the reward-video error screen in day and night themes. By day the i1 background is white;
 * at night the tv_center_hint text takes colour ja. Both i5 and i2 close the screen. The night
 * instance is built after the theme manager is switched, so it reads night colours when it is
 * created.
 */
package com.qihoo.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.qihoo.browser.theme.ThemeModeManager;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsRewardAdErrorTest {
    @Test
    public void closeAreaAndButtonFinishAndColoursFollowTheTheme() {
        RewardVideoAdErrorActivity day = Robolectric.buildActivity(RewardVideoAdErrorActivity.class).setup().get();
        assertEquals(Color.WHITE, ((ColorDrawable) day.findViewById(R.id.i1).getBackground()).getColor());
        day.findViewById(R.id.i5).performClick();
        assertTrue(day.isFinishing());

        ThemeModeManager.getInstance().setNightMode(true);
        RewardVideoAdErrorActivity night = Robolectric.buildActivity(RewardVideoAdErrorActivity.class).setup().get();
        assertEquals(night.getResources().getColor(R.color.ja),
                ((android.widget.TextView) night.findViewById(R.id.tv_center_hint)).getCurrentTextColor());
        // Checked before the click, so the finishing state that follows can come only from i2.
        assertFalse(night.isFinishing());
        night.findViewById(R.id.i2).performClick();
        assertTrue(night.isFinishing());
    }
}
