/*
 * Starts downloads the way a page does, through the WebView's download listener, and then handles
 * them from the download list opened through the launcher's menu. Each test gets a fresh
 * DownloadTestServer and BrowserActivity; slow paths keep a transfer running long enough to pause
 * it and resume it with a Range request. Contents are random but seeded, so files on disk can be
 * compared byte for byte with what the server sent, and duplicate names are checked for separate
 * files and separate deletion.
 */
package com.qihoo.browser.browser.download.ui;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MenuTaps;
import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.qihoo.browser.browser.download.DownloadManager;
import com.qihoo.browser.browser.download.DownloadTestServer;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Downloads started from a page, then handled in the download list opened from the launcher's menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFromPageTest {
    private DownloadTestServer server;
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        server = new DownloadTestServer();
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * A fixed seed yields the same bytes on every run, so tests can compare contents without
     * storing them.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** Starts a download as the page's link does; the new task's id. */
    private long download(String path, String mime) {
        // Calls the listener the WebView uses for download links, so the download starts through
        // the same path a page's link takes.
        shadowOf(browser.getHomeRootView().getWebView()).getDownloadListener()
                .onDownloadStart(server.url(path), "ua", null, mime, -1);
        // The task's id is taken from the first row of an unfiltered query; the tests treat that
        // row as the task just added.
        Cursor c = DownloadDatabaseHelper.getInstance().query(null, null);
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    private static DownloadInfo info(long id) {
        return DownloadDatabaseHelper.getInstance().get(id);
    }

    private DownloadActivity openList() {
        Intent started = MenuTaps.open(browser, DownloadActivity.class);
        return Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
    }

    /**
     * Returns every row whose x5 text matches, in screen order, so duplicate titles can be
     * counted; an empty list means none.
     */
    private static List<View> rows(DownloadActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.xp);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.x5);
            if (t != null && title.equals(t.getText().toString())) found.add(list.getChildAt(i));
        }
        return found;
    }

    @Test
    public void aDownloadStartedBeforeTheListOpensKeepsRunningAndPausesAndResumes() throws Exception {
        // 3 << 20 is 3145728 bytes; served under /slow that is 192 chunks at 60 ms each, about
        // 11.5 s.
        byte[] body = bytes(3 << 20, 1);
        server.files.put("/slow/movie.mp4", body);
        long id = download("/slow/movie.mp4", "video/mp4");
        // The list opens only once the task is running, so it must attach to a download already in
        // progress.
        waitFor(() -> info(id).state == DownloadManager.STATUS_RUNNING);
        DownloadActivity list = openList();
        assertEquals(DownloadManager.STATUS_RUNNING, info(id).state);

        // A tap on a running row pauses it; the test waits for no running tasks before reading the
        // state.
        rows(list, "movie.mp4").get(0).performClick();
        waitFor(() -> DownloadManager.getInstance().getRunningCount() == 0);
        assertEquals(DownloadManager.STATUS_PAUSED, info(id).state);
        // The bytes already written must be fewer than the full body, or the pause would prove
        // nothing.
        long partial = new File(info(id).filePath).length();
        assertTrue(partial < body.length);
        // A second tap resumes; the resumed request must ask for exactly the bytes missing, e.g.
        // partial 491520 gives "bytes=491520-".
        rows(list, "movie.mp4").get(0).performClick();
        waitFor(() -> info(id).state == DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("bytes=" + partial + "-", server.lastRange);
        // The whole file must equal the body, which shows the resumed bytes were appended after
        // the partial ones.
        assertArrayEquals(body, Files.readAllBytes(new File(info(id).filePath).toPath()));
    }

    @Test
    public void twoDownloadsOfOneNameKeepTheirOwnFiles() throws Exception {
        // Both downloads below run with a task limit of one.
        AppSettings.BrowserSettings.setDownloadTaskLimit(1);
        server.files.put("/slow/a/song.mp3", bytes(200000, 2));
        server.files.put("/slow/b/song.mp3", bytes(200000, 3));
        // Both paths end in song.mp3, so both tasks want the same file name.
        long a = download("/slow/a/song.mp3", "audio/mpeg");
        long b = download("/slow/b/song.mp3", "audio/mpeg");
        waitFor(() -> info(a).state == DownloadManager.STATUS_SUCCESSFUL && info(b).state == DownloadManager.STATUS_SUCCESSFUL);
        assertNotEquals(info(a).filePath, info(b).filePath);
        assertArrayEquals(server.files.get("/slow/a/song.mp3"), Files.readAllBytes(new File(info(a).filePath).toPath()));
        assertArrayEquals(server.files.get("/slow/b/song.mp3"), Files.readAllBytes(new File(info(b).filePath).toPath()));

        DownloadActivity list = openList();
        // The second file of the same name is shown as song(1).mp3.
        assertNotNull(rows(list, "song(1).mp3").get(0));
        // x0 starts selection, the song.mp3 row is selected, hg asks to delete, and tk in the
        // dialog confirms.
        list.findViewById(R.id.x0).performClick();
        rows(list, "song.mp3").get(0).performClick();
        list.findViewById(R.id.hg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tk).performClick();
        // Deletion removes both the record and song.mp3, while the other song's file keeps its
        // bytes and its row.
        waitFor(() -> info(a) == null);
        assertFalse(new File(AppSettings.BrowserSettings.getDownloadPath(), "song.mp3").exists());
        assertArrayEquals(server.files.get("/slow/b/song.mp3"), Files.readAllBytes(new File(info(b).filePath).toPath()));
        assertTrue(rows(list, "song.mp3").isEmpty());
        assertEquals(1, rows(list, "song(1).mp3").size());
    }
}
