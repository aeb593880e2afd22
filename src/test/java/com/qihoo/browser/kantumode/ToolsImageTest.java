/*
 * Robolectric tests for the image tools: the image info screen, the long press on an image in a
 * page, and the doodle editor that draws on a picture and saves it. Asynchronous work is awaited
 * with waitFor. It polls a condition up to 100 times, sleeping 30 ms and idling the main looper
 * each time, and returns quietly on timeout, so the next assertion reports the failure.
 */
package com.qihoo.browser.kantumode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.ViewIds;
import com.qihoo.browser.kantumode.view.GraffitiView;
import com.qihoo.browser.kantumode.view.WebPageImageGraffitiView;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ToolsImageTest {
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void imageInfoShowsSizeAndDimensionsAndCopiesTheAddress() {
        // The intent supplies the url, the size in bytes, the width and the height. 1536 bytes is
        // shown as 1.5KB because 1536 / 1024 = 1.5, and the dimensions as width x height.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageInfoActivity.class)
                .putExtra("url", "https://example.org/a.png").putExtra("size", 1536)
                .putExtra("width", 300).putExtra("height", 200);
        ImageInfoActivity activity = Robolectric.buildActivity(ImageInfoActivity.class, intent).setup().get();
        assertEquals("1.5KB", ((TextView) activity.findViewById(ViewIds.id.id_image_size)).getText().toString());
        assertEquals("300x200", ((TextView) activity.findViewById(ViewIds.id.id_image_dimension)).getText().toString());
        // Copy puts the url on the clipboard and shows the t0 toast; back then finishes the
        // activity.
        activity.findViewById(ViewIds.id.id_image_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/a.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.t0), ShadowToast.getTextOfLatestToast());
        activity.findViewById(ViewIds.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnAPageImageOpensItsInfo() throws Exception {
        // A real 30 by 20 PNG in the cache directory gives the info action a file whose byte
        // length can be compared with the size extra.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebView web = browser.getHomeRootView().getWebView();
        View.OnLongClickListener longPress = Shadows.shadowOf(web).getOnLongClickListener();
        // With no hit test result, the long press listener returns false and leaves the event
        // unhandled; once an IMAGE_TYPE result points at the file, it returns true.
        assertFalse(longPress.onLongClick(web));
        Shadows.shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "file://" + image.getAbsolutePath()));
        assertTrue(longPress.onLongClick(web));
        // ACTION_INFO starts ImageInfoActivity only after finding the file's size, which completes
        // asynchronously, hence the wait for a started activity.
        PageImageActions.open(browser, PageImageActions.ACTION_INFO, "file://" + image.getAbsolutePath());
        waitFor(() -> Shadows.shadowOf(browser).peekNextStartedActivity() != null);
        Intent info = Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals(ImageInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals((int) image.length(), info.getIntExtra("size", -1));
    }

    @Test
    public void doodleDrawsUndoesAndSavesToTheScreenshotFolder() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        WebPageImageGraffitiView editor = PageImageActions.doodle(browser, picture);
        // An exact 400 by 600 layout gives the drawing layer a size for the touches to land in.
        editor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 400, 600);
        GraffitiView layer = null;
        // The drawing layer is found by type among the children of nq; if several match, the last
        // one is kept.
        android.view.ViewGroup container = editor.findViewById(R.id.nq);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof GraffitiView) layer = (GraffitiView) container.getChildAt(i);
        }
        assertNotNull(layer);
        // Each pass sends one down, move and up sequence, starting 20 px lower on the second pass,
        // so two separate strokes are recorded.
        for (int stroke = 0; stroke < 2; stroke++) {
            layer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10 + stroke * 20, 0));
            layer.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 50, 50, 0));
            layer.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 90, 90, 0));
        }
        assertEquals(2, layer.getStrokeCount());
        ImageView undo = editor.findViewById(R.id.bk3);
        assertTrue(undo.isEnabled());
        // Undo removes only the latest stroke, leaving one, so the editor still reports a drawing.
        undo.performClick();
        assertEquals(1, layer.getStrokeCount());
        assertTrue(editor.hasDrawing());

        // The save needs external storage reported as mounted. Clicking a48 writes one file to the
        // screenshot directory and then removes the editor from its parent, which waitFor polls
        // for.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        editor.findViewById(R.id.a48).performClick();
        File dir = new File(AppSettings.BrowserSettings.getScreenshotDir());
        waitFor(() -> editor.getParent() == null);
        assertEquals(1, dir.listFiles().length);
        assertTrue(dir.listFiles()[0].length() > 0);
        assertEquals(browser.getString(R.string.adk), ShadowToast.getTextOfLatestToast());
        // the save closes the editor (its close code)
        assertEquals(null, editor.getParent());
        assertTrue(editor.findViewById(R.id.a48) == null || editor.findViewById(R.id.a48).isEnabled());
    }
}
