/*
 * Checks what several screens show or pass on by driving real activities under Robolectric and
 * reading back the views, dialogs and intents they produce. Settings subscreens are reached the
 * way a user would reach them, through the launcher menu and the settings hub, using the shared
 * fromSettings helper. The doodle test renders into a real bitmap, so it needs native graphics.
 * The last test only compares a resource id and a string and opens no screen.
 */
package com.qihoo.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MenuTaps;
import com.qihoo.browser.coffer.CommonTimePicker;
import com.qihoo.browser.coffer.ListPreference;
import com.qihoo.browser.kantumode.PageImageActions;
import com.qihoo.browser.kantumode.view.GraffitiView;
import com.qihoo.browser.kantumode.view.WebPageImageGraffitiView;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the screens show from the resources: times, addresses, pen colours, the add's messages. */
@RunWith(RobolectricTestRunner.class)
public class ShownResourcesTest {

    /** Launcher menu → Settings → the row rowId; returns the screen it starts. */
    private static Intent fromSettings(int rowId) {
        // Each call builds a fresh launcher, so every test's navigation starts from a newly
        // created activity.
        BrowserActivity launcher = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        MenuTaps.tap(launcher, R.string.c3);
        // The hub is built from the intent the menu tap actually started, so if that menu item
        // launched something else, this would get a wrong or null intent.
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        hub.findViewById(rowId).performClick();
        // Returns only the intent, and callers build the target activity from it, so each caller
        // chooses the activity class.
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void quietHoursRowShowsTwoTimesAndItsPickersOpenAtThem() {
        SettingMessageActivity msg = Robolectric.buildActivity(SettingMessageActivity.class, fromSettings(R.id.b72)).setup().get();
        // Clicking b6v comes before the row is read, so the quiet-hours title is checked in the
        // state that this click leaves.
        msg.findViewById(R.id.b6v).performClick();
        ListPreference row = msg.findViewById(R.id.setting_message_not_disturb_layout);
        // The title is expected to show the quiet hours 22:00 to 08:00, so the two pickers below
        // should open on hours 22 and 8.
        assertEquals("22:00至08:00不接收任何消息", row.getTitle().toString());
        row.performClick();
        // Runs queued main-thread work so the dialog opened by the click exists before
        // ShadowDialog is asked for it.
        ShadowLooper.idleMainLooper();
        CommonTimePicker start = ShadowDialog.getLatestDialog().findViewById(R.id.axz);
        CommonTimePicker end = ShadowDialog.getLatestDialog().findViewById(R.id.ay0);
        assertEquals(22, start.getHourOfDay());
        assertEquals(8, end.getHourOfDay());
        ShadowDialog.getLatestDialog().dismiss(); // a tagged dialog left showing stays in SlideBaseDialog's static map
    }

    @Test
    public void aboutPrivacyRowOpensAnAddress() {
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, fromSettings(R.id.b7_)).setup().get();
        // The privacy row is expected to hand off to SingleTabActivity, with the address in the
        // extra_url extra.
        about.findViewById(R.id.ic).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(SingleTabActivity.class.getName(), page.getComponent().getClassName());
        // Only the scheme is checked, so the address itself can change without failing the test.
        assertTrue(page.getStringExtra("extra_url").startsWith("https://"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFirstStrokeTakesThePreselectedPenColourAndAPickedOneDrawsInIt() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The 40 by 40 bitmap is the image being doodled on. The editor is then measured and laid
        // out at 400 by 600 by hand, because the strokes need a layer with a real size.
        WebPageImageGraffitiView editor = PageImageActions.doodle(browser, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        editor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 400, 600);
        // The layer is found by type among container nq's children. If several are GraffitiViews
        // the last one wins, and if none is, layer stays null and stroke throws.
        GraffitiView layer = null;
        ViewGroup container = editor.findViewById(R.id.nq);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof GraffitiView) layer = (GraffitiView) container.getChildAt(i);
        }
        stroke(layer, 10); // before the pen popup is opened: the colour it preselects (q_)
        editor.findViewById(R.id.bk4).performClick();
        // The pen picker opens as a PopupWindow, so it is fetched from the application shadow
        // rather than from the dialog list.
        PopupWindow pens = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pens.getContentView().findViewById(R.id.b3o).performClick();
        // Drawn on a separate row, y 25, so the pixel checks below can tell the two strokes apart.
        stroke(layer, 25);
        Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(drawn));
        int picked = browser.getResources().getColor(R.color.q2);
        // Pixel (20, 10) lies midway along the first stroke, which ran from x 10 to x 30 at y 10;
        // pixel (20, 25) lies on the second stroke.
        assertEquals(browser.getResources().getColor(R.color.q_), drawn.getPixel(20, 10));
        assertEquals(picked, drawn.getPixel(20, 25));
        // Without this check, the two pixel checks would also pass if picking a pen changed
        // nothing.
        assertNotEquals(picked, browser.getResources().getColor(R.color.q_));
    }

    /**
     * Each stroke is a down at x 10 and an up at x 30 on the same y, with event times 0 and 9. No
     * move events are sent, so the layer must draw the segment from the down and up events alone.
     */
    private static void stroke(GraffitiView layer, int y) {
        layer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        layer.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 30, y, 0));
    }

    @Test
    public void theNumberAnAddNamesForResultThreeIsItsOwnMessage() {
        // AddFavoritesActivity toasts result 3 (FavoritesDb.RESULT_MOVED) of an add by this number
        assertEquals(R.string.bookmark_moved, 2131427553);
        assertEquals("书签已移至所选文件夹", RuntimeEnvironment.getApplication().getString(2131427553));
    }
}
