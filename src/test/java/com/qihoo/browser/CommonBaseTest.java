package com.qihoo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.browser.coffer.CheckBoxChangeListener;
import com.qihoo.browser.coffer.CheckBoxSwitchPreference;
import com.qihoo.browser.dialog.CustomDialog;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.ThemeModeManager;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonBaseTest {

    @Test
    public void nightModeFromTheMenuRecoloursOpenDialogsAndSurvivesARestart() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle("标题");
        dialog.show();
        activity.showMenu();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int night = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.menu_night_mode).equals(String.valueOf(menu.getAdapter().getItem(i)))) night = i;
        }
        menu.performItemClick(null, night, night);
        ShadowLooper.idleMainLooper();
        assertTrue(ThemeModeManager.getInstance().isNightMode());
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(activity.getResources().getColor(R.color.ja), title.getCurrentTextColor());

        Robolectric.buildActivity(BrowserActivity.class).setup();
        assertTrue(ThemeModeManager.getInstance().getCurrentTheme().isNightMode());
        assertTrue(AppSettings.BrowserSettings.isNightMode());
    }

    @Test
    public void switchRowSavesUnderItsKeyOnlyWhenTheUserToggles() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        CheckBoxSwitchPreference row = new CheckBoxSwitchPreference(activity);
        row.setKey("pref_show_search_history");
        List<Boolean> told = new ArrayList<>();
        row.setOnCheckBoxPreferenceChangeListener(new CheckBoxChangeListener() {
            @Override public void onSwitchChanged(android.widget.LinearLayout view, boolean isChecked) { told.add(isChecked); }
        });
        row.setOriginalChecked(true);
        assertTrue(told.isEmpty());
        assertFalse(AppSettings.BrowserSettings.prefs().contains("pref_show_search_history"));
        row.performClick();
        assertEquals(1, told.size());
        assertFalse(told.get(0));
        assertFalse(row.isSelected());
        assertFalse(AppSettings.BrowserSettings.isShowSearchHistory());
    }

    @Test
    public void taggedDialogShowsOnceAndTakesTheBackPress() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        CustomDialog first = new CustomDialog(activity);
        CustomDialog second = new CustomDialog(activity);
        first.showOnce("tag_test");
        second.showOnce("tag_test");
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());
        assertTrue(SlideBaseDialog.isShowing("tag_test"));
        assertTrue(SlideBaseDialog.intercept(activity));
        assertFalse(first.isShowing());
        assertFalse(SlideBaseDialog.isShowing("tag_test"));
        assertFalse(SlideBaseDialog.intercept(activity));
    }
}
