/*
 * Robolectric tests of the task page's web view clients. They cover the chrome client's progress
 * bar and file chooser, and the download listener that hands a file to an outside viewer. They
 * also cover the long-press dialog that saves an image from the task server into the app's
 * external Pictures folder. Each test gets a fresh page-type-13 host through the field.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TaskWebTest {
    private final TaskHost host = new TaskHost("13");

    @Test
    public void progressAndDownloadsOfThePage() {
        WebChromeClient chrome = shadowOf(host.web()).getWebChromeClient();
        ProgressBar bar = host.activity.findViewById(R.id.progressBar1);
        // Progress below 100 shows the bar at that value; 100 hides it with GONE.
        chrome.onProgressChanged(host.web(), 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(host.web(), 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(host.web().getSettings().getJavaScriptEnabled());

        // A download is not fetched by the page. It becomes an ACTION_VIEW intent on the download
        // URL.
        shadowOf(host.web()).getDownloadListener().onDownloadStart("http://h/a.apk", "ua", "", "application/octet-stream", 10);
        Intent view = host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://h/a.apk", view.getDataString());
    }

    @Test
    public void chosenImageIsHandedBackToThePage() {
        final Uri[][] got = new Uri[1][];
        WebChromeClient chrome = shadowOf(host.web()).getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(host.web(), value -> got[0] = value, null));
        Intent chooser = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());
        shadowOf(host.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/7")}, got[0]);
    }

    @Test
    public void longPressedImageIsSaved() throws Exception {
        // The task server serves three bytes as the image at /img/cat.png.
        TaskHost.server().put("/img/cat.png", "image/png", new byte[]{1, 2, 3});
        WebView web = host.web();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                TaskHost.server().url() + "/img/cat.png"));
        // A long press on an image hit result opens a dialog, and its positive button starts the
        // save.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File saved = new File(host.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cat.png");
        // The save finishes off the main thread. Polling with idle for up to 5 s waits for its
        // toast, after which the file named after the URL's last segment holds all 3 bytes.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            TaskHost.idle();
        }
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(3, saved.length());
    }
}
