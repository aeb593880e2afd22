/*
 * Checks that an HLS playlist downloaded through the web view's download listener is kept as a
 * hidden entry whose segments are saved in a side folder. The test then uses the download list's
 * row menu to join those segments into one .ts file, which is registered as a download row. The
 * playlist names its segments three ways, and the expected output is the three segment bodies
 * concatenated in playlist order. Background work is awaited by polling the database or the file
 * system while idling the main looper.
 */
package com.qihoo.browser.browser.video;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MenuTaps;
import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.qihoo.browser.browser.download.DownloadTestServer;
import com.qihoo.browser.browser.download.ui.DownloadActivity;
import com.qihoo.browser.browser.download.ui.DownloadInfo;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Converting a downloaded HLS playlist from the download list's row menu into one playable file. */
@RunWith(RobolectricTestRunner.class)
public class VideoConvertTest {

    /**
     * Depth-first search for the first ListView in a view tree, including the root itself; returns
     * null when there is none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aDownloadedPlaylistAndItsSegmentsBecomeOnePlayableFileInTheList() throws Exception {
        DownloadTestServer server = new DownloadTestServer();
        // Each segment has its own two trailing bytes, so the joined file shows both the playlist
        // order and that no segment was dropped or repeated.
        server.files.put("/v/seg0.ts", new byte[]{0x47, 1, 2});
        server.files.put("/v/seg1.ts", new byte[]{0x47, 3, 4});
        server.files.put("/v/parts/seg2.ts", new byte[]{0x47, 5, 6});
        // seg0.ts resolves against the playlist's /v/ folder, seg1 is a full URL and parts/seg2.ts
        // a relative subpath.
        server.files.put("/v/live.m3u8", ("#EXTM3U\n#EXTINF:4,\nseg0.ts\n#EXTINF:4,\n" + server.url("/v/seg1.ts")
                + "\n#EXTINF:4,\nparts/seg2.ts\n#EXT-X-ENDLIST\n").getBytes());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(browser.getHomeRootView().getWebView()).getDownloadListener()
                .onDownloadStart(server.url("/v/live.m3u8"), "ua", null, "application/vnd.apple.mpegurl", -1);
        File dir = new File(AppSettings.BrowserSettings.getDownloadPath());
        File playlist = new File(dir, "live.m3u8");
        // The download row is found by its _data path, the playlist file in the download folder.
        Cursor row = DownloadDatabaseHelper.getInstance().query("_data=?", new String[]{playlist.getAbsolutePath()});
        assertTrue(row.moveToFirst());
        long id = DownloadDatabaseHelper.getInstance().parseCursor(row).id;
        row.close();
        // Waits for state 8, the state the converted row is later expected to have as well.
        waitFor(() -> DownloadDatabaseHelper.getInstance().get(id).state == 8);
        DownloadInfo kept = DownloadDatabaseHelper.getInstance().get(id);
        assertTrue(kept.hidden);
        // The hide folder must hold exactly the three fetched segments. The server closes next, so
        // the conversion has to work from those local files.
        assertEquals(3, new File(kept.m3u8HideFolder).list().length);
        server.close();

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                MenuTaps.open(browser, DownloadActivity.class)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.xp);
        // Measuring and laying out by hand makes the RecyclerView create its rows as children;
        // child 1 is the row that gets long-pressed.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(1).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = list(popup.getContentView());
        // Every adapter item is built and the one whose text equals R.string.ku is clicked.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View item = options.getAdapter().getView(i, null, options);
            if (activity.getString(R.string.ku).equals(((TextView) item.findViewById(com.bun.miitmdid.R.id.text)).getText().toString())) {
                item.performClick();
            }
        }
        File out = new File(dir, "live.ts");
        // Polls up to 200 times at 25 ms (about five seconds) for live.ts, then sleeps 100 ms and
        // idles again so the file is complete and its row exists before the checks.
        for (int i = 0; i < 200 && !out.exists(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{0x47, 1, 2, 0x47, 3, 4, 0x47, 5, 6}, Files.readAllBytes(out.toPath()));
        Cursor c = DownloadDatabaseHelper.getInstance().query("_data=?", new String[]{out.getAbsolutePath()});
        assertTrue(c.moveToFirst());
        assertEquals(8, DownloadDatabaseHelper.getInstance().parseCursor(c).state);
        assertEquals("video/mp2t", DownloadDatabaseHelper.getInstance().parseCursor(c).mimeType);
        c.close();
    }
}
