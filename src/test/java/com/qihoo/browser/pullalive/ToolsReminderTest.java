/*
 * Robolectric tests for the reminder screens that push messages open. arrive hands a JSON message
 * to PushClient.deliver and expects RemindNewsActivity to start. It builds that activity from the
 * started intent and polls until the card is visible, since the card is filled asynchronously. The
 * tests check how each message type fills its text and image, and that a tap, the close button, a
 * timeout or a sideways drag finish the screen. They also check which activity starts afterwards.
 */
package com.qihoo.browser.pullalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.ImageLoadConfig;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.push.PushClient;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToolsReminderTest {
    /** A push message arrives; the reminder screen it opens, once its card shows. */
    private static RemindNewsActivity arrive(String json) throws InterruptedException {
        PushClient.deliver(json);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemindNewsActivity.class.getName(), started.getComponent().getClassName());
        RemindNewsActivity screen = Robolectric.buildActivity(RemindNewsActivity.class, started).setup().get();
        // Up to 100 polls of 30 ms, idling the main looper each time; on timeout the screen is
        // returned anyway, and the text assertions report the failure.
        for (int i = 0; i < 100 && card(screen).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    private static PullWebPageView card(RemindNewsActivity screen) {
        // The card is the parent of the a5x view, cast to PullWebPageView.
        return (PullWebPageView) ((View) screen.findViewById(R.id.a5x).getParent());
    }

    private static String text(RemindNewsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void reminderCardShowsByTypeWithItsImageFollowsTheImageSettingAndATapOpensItsPage() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rain.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An in_novel2 message with an image file. The title goes into a62 as is, and the author
        // into a63 with a fixed prefix. a64 shows a fixed placeholder, since the message gives
        // nothing for it.
        RemindNewsActivity screen = arrive("{\"type\":\"in_novel2\",\"title\":\"Rain\",\"author\":\"Ann\","
                + "\"content\":\"Heavy rain\\n today\",\"url\":\"http://news.example/rain\",\"image\":\"file://" + png + "\"}");
        assertEquals("Rain", text(screen, R.id.a62));
        assertEquals("作者：Ann", text(screen, R.id.a63));
        assertEquals("未知", text(screen, R.id.a64));
        // Spaces and line breaks are stripped from the content, so "Heavy rain\n today" shows as
        // Heavyraintoday.
        assertEquals("Heavyraintoday", text(screen, R.id.a61));
        assertTrue(((ImageView) screen.findViewById(R.id.a5y)).getDrawable() instanceof BitmapDrawable);
        // Turning image loading off replaces the loaded bitmap with a plain colour drawable once
        // the main looper runs, so a card that is already showing follows the setting.
        AppSettings.BrowserSettings.setImageLoadMode(ImageLoadConfig.ImageLoadMode.Disable);
        ShadowLooper.idleMainLooper();
        assertTrue(((ImageView) screen.findViewById(R.id.a5y)).getDrawable() instanceof ColorDrawable);

        // A tap on the card finishes the screen and starts BrowserActivity with the message url as
        // its data.
        card(screen).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        Intent page = nextStarted();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/rain", page.getDataString());
    }

    @Test
    public void closeTimeoutAndDragDismissTheCardWithNoCardTheBrowserOpens() throws Exception {
        RemindNewsActivity closed = arrive("{\"type\":\"in_text\",\"title\":\"Rain ahead\",\"url\":\"http://a.example/\"}");
        // in_text shows its title in a67, again with the spaces removed; a5z closes the card.
        assertEquals("Rainahead", text(closed, R.id.a67));
        closed.findViewById(R.id.a5z).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(closed.isFinishing());

        RemindNewsActivity timedOut = arrive("{\"type\":\"in_square\",\"title\":\"Sun\",\"url\":\"http://b.example/\"}");
        // Advancing the main looper's clock shows the card still open after 19 seconds and closed
        // after one more, a 20 second timeout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(!timedOut.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(timedOut.isFinishing());

        RemindNewsActivity dragged = arrive("{\"type\":\"in_rectangle\",\"title\":\"Wind\",\"url\":\"http://c.example/\"}");
        // A 290 px horizontal drag, from x 10 to 300 within 100 ms, dismisses the card without
        // opening any page.
        long t = SystemClock.uptimeMillis();
        PullWebPageView card = card(dragged);
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 10, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(dragged.isFinishing());
        assertNull(nextStarted());

        // With no message in its intent, the screen finishes at once and starts the browser
        // instead.
        RemindNewsActivity none = Robolectric.buildActivity(RemindNewsActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(BrowserActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After updatePushState(true), a delivered message starts no screen at all.
        PushAliveManager.updatePushState(true);
        PushClient.deliver("{\"type\":\"in_text\",\"title\":\"Off\"}");
        ShadowLooper.idleMainLooper();
        assertNull(nextStarted());
    }

    @Test
    public void aReminderOfAnUnknownKindClosesItsScreen() {
        // An in_video message still starts the screen, but none of the card types handle it, so
        // the screen finishes during setup.
        PushClient.deliver("{\"type\":\"in_video\",\"title\":\"Clip\",\"url\":\"http://v.example/\"}");
        ShadowLooper.idleMainLooper();
        RemindNewsActivity screen = Robolectric.buildActivity(RemindNewsActivity.class, nextStarted()).setup().get();
        assertTrue(screen.isFinishing());
    }
}
