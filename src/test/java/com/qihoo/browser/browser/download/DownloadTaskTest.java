/*
 * Drives downloads against a local DownloadTestServer that serves byte arrays from its files map
 * and records the last Range header. Downloads start either through the tab's WebView download
 * listener or directly through DownloadManager. Their progress is read back by id from
 * DownloadDatabaseHelper, polling with waitFor because transfers run on other threads. Each test
 * gets a new server, which is closed afterwards.
 */
package com.qihoo.browser.browser.download;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.browser.download.ui.DownloadInfo;
import com.qihoo.browser.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Downloads as the browser tab starts them: fetched into the download folder, paused, resumed, limited. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private DownloadTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new DownloadTestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Reads the row again on every call, so polled conditions see the latest state.
     */
    static DownloadInfo info(long id) {
        return DownloadDatabaseHelper.getInstance().get(id);
    }


    /**
     * Seeding Random with n makes the content repeatable: the same size always yields the same
     * bytes.
     */
    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    @Test
    public void linkFromTheTabIsDownloadedIntoTheDownloadFolder() throws Exception {
        server.files.put("/docs/report.pdf", bytes(40000));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Uses the listener the browser installed on its WebView, so the download takes the same
        // path as a tapped link; the last argument is the content length.
        shadowOf(activity.getHomeRootView().getWebView()).getDownloadListener()
                .onDownloadStart(server.url("/docs/report.pdf"), "ua", null, "application/pdf", 40000);
        // The first row of the query is taken as the new download's id.
        android.database.Cursor c = DownloadDatabaseHelper.getInstance().query(null, null);
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        waitFor(() -> info(id).state == DownloadManager.STATUS_SUCCESSFUL);
        DownloadInfo done = info(id);
        // The file name comes from the URL's last segment, report.pdf, placed under the configured
        // download path.
        assertEquals(new File(AppSettings.BrowserSettings.getDownloadPath(), "report.pdf").getAbsolutePath(), done.filePath);
        assertArrayEquals(server.files.get("/docs/report.pdf"), Files.readAllBytes(new File(done.filePath).toPath()));
        assertEquals(40000, done.fileSize);
        assertEquals("application/pdf", done.mimeType);
    }

    @Test
    public void pausedDownloadResumesWhereItsFileEnds() throws Exception {
        // 3 << 20 is 3 MiB, large enough that the transfer is still running when the file passes
        // 100000 bytes and the pause lands.
        byte[] body = bytes(3 << 20);
        server.files.put("/slow/movie.mp4", body);
        DownloadManager dm = DownloadManager.getInstance();
        long id = dm.startDownload(server.url("/slow/movie.mp4"), null, null, "video/mp4", -1, null);
        waitFor(() -> new File(info(id).filePath).length() > 100000);
        dm.pause(id);
        waitFor(() -> dm.getRunningCount() == 0);
        // The resume must ask for the rest from exactly this length: a 150000-byte partial file,
        // for example, should produce the header bytes=150000-.
        long partial = new File(info(id).filePath).length();
        assertEquals(DownloadManager.STATUS_PAUSED, info(id).state);
        assertTrue(partial < body.length);

        // resume is static and is given null as its first argument here.
        DownloadManager.resume(null, id);
        waitFor(() -> info(id).state == DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("bytes=" + partial + "-", server.lastRange);
        assertArrayEquals(body, Files.readAllBytes(new File(info(id).filePath).toPath()));
    }

    @Test
    public void taskLimitFromSettingsHoldsAndBrokenLinksFail() throws Exception {
        // With a limit of one, b stays pending while a runs and is expected to finish after it.
        AppSettings.BrowserSettings.setDownloadTaskLimit(1);
        server.files.put("/slow/a.zip", bytes(300000));
        server.files.put("/slow/b.zip", bytes(300000));
        DownloadManager dm = DownloadManager.getInstance();
        long a = dm.startDownload(server.url("/slow/a.zip"), null, null, null, -1, null);
        long b = dm.startDownload(server.url("/slow/b.zip"), null, null, null, -1, null);
        // This path is not in files, so the server answers 404, which is stored as the download's
        // error code.
        long missing = dm.startDownload(server.url("/gone.txt"), null, null, null, -1, null);
        waitFor(() -> info(a).state == DownloadManager.STATUS_RUNNING);
        assertEquals(1, dm.getRunningCount());
        assertEquals(DownloadManager.STATUS_PENDING, info(b).state);
        waitFor(() -> info(missing).state == DownloadManager.STATUS_FAILED);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, info(a).state);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, info(b).state);
        assertEquals(404, info(missing).errorCode);
        // No MIME type was passed when starting a, so application/zip is worked out during the
        // download rather than taken from the call.
        assertEquals("application/zip", info(a).mimeType);
    }
}
