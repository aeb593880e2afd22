/*
 * Robolectric tests for opening a downloaded torrent: the dialog shown from the downloads list,
 * TorrentParseActivity's file-tree dialog, and the download task it starts. Torrent files are
 * built inside the test by bencoding TreeMaps and writing the bytes into the download path.
 * parse() and row() then open and drive the dialog. The first test seeds a download row, walks
 * from the list through the parse dialog to a finished task, and checks the files on disk.
 */
package com.qihoo.browser.browser.torrent;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MenuTaps;
import com.qihoo.browser.activity.TorrentParseActivity;
import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.qihoo.browser.browser.download.ui.DownloadActivity;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A downloaded torrent: the open-it dialog, the parse dialog's file tree and the task it starts. */
@RunWith(RobolectricTestRunner.class)
public class TorrentDialogsTest {
    /**
     * Every torrent is written here, and the finished download's files are looked up under this
     * same directory.
     */
    private final File dir = new File(AppSettings.BrowserSettings.getDownloadPath());

    /**
     * Writes o in bencode. Integers become i<n>e; strings become their byte length, a colon, then
     * the bytes; lists go between l and e. Anything else is treated as a Map and written between d
     * and e. Maps come from TreeMaps, so keys are written in sorted order as bencode requires. For
     * example, "movies" becomes 6:movies and 300000L becomes i300000e.
     */
    private static void bencode(Object o, ByteArrayOutputStream out) {
        if (o instanceof Long || o instanceof Integer) out.writeBytes(("i" + o + "e").getBytes());
        else if (o instanceof String) {
            // The length is counted in bytes of the default charset, not in characters.
            byte[] b = ((String) o).getBytes();
            out.writeBytes((b.length + ":").getBytes());
            out.writeBytes(b);
        } else if (o instanceof List) {
            out.write('l');
            for (Object e : (List<?>) o) bencode(e, out);
            out.write('e');
        } else {
            out.write('d');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                bencode(e.getKey(), out);
                bencode(e.getValue(), out);
            }
            out.write('e');
        }
    }

    /**
     * Builds one entry of a multi-file torrent. The path is a list of components, so file(1000,
     * "extra", "b.txt") puts b.txt inside an extra folder. The Object[] cast makes asList take the
     * array itself as its varargs.
     */
    private static Map<String, Object> file(long length, String... path) {
        Map<String, Object> f = new TreeMap<>();
        f.put("length", length);
        f.put("path", Arrays.asList((Object[]) path));
        return f;
    }

    /** movies/ film.mp4, extra/b.txt, extra/c.mkv */
    private File writeTorrent() throws Exception {
        Map<String, Object> info = new TreeMap<>();
        info.put("name", "movies");
        info.put("piece length", 16384L);
        info.put("pieces", "01234567890123456789");
        // Three files of 300000, 1000 and 500000 bytes. The test expects the two videos, 800000
        // bytes together, to be selected by default.
        info.put("files", Arrays.asList(file(300000, "film.mp4"), file(1000, "extra", "b.txt"), file(500000, "extra", "c.mkv")));
        Map<String, Object> root = new TreeMap<>();
        root.put("announce", "http://tracker.example/announce");
        root.put("info", info);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bencode(root, out);
        return write("movies.torrent", out.toByteArray());
    }

    private File write(String name, byte[] data) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }


    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the file list so its rows exist, then returns the row with the
     * matching name. It returns null otherwise, so callers can assert that a row is absent.
     */
    private static View row(Dialog d, String name) {
        RecyclerView list = d.findViewById(R.id.torrent_file_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.torrent_item_name)).getText().toString())) return child;
        }
        return null;
    }

    /**
     * Does the same for the downloads list, skipping children that have no x5 text view.
     */
    private static View downloadRow(DownloadActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.xp);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.x5);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Waits for either outcome, the result panel or the retry text, so one helper serves both the
     * success and the failure tests.
     */
    private Dialog parse(String uri) throws Exception {
        Intent intent = new Intent().putExtra("uri", uri).putExtra("type", 1);
        Robolectric.buildActivity(TorrentParseActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.torrent_result_fl).getVisibility() == View.VISIBLE
                || text(dialog, R.id.parse_loading_tv).contains(string(R.string.torrent_parse_retry)));
        return dialog;
    }

    @Test
    public void downloadedTorrentOpensRemembersAndStartsTheChosenFiles() throws Exception {
        File torrent = writeTorrent();
        // A row pointing at the written torrent, with status 8, is seeded so the downloads list
        // shows it.
        ContentValues row = new ContentValues();
        row.put("url", "http://site.example/movies.torrent");
        row.put("title", "movies.torrent");
        row.put("mimetype", "application/x-bittorrent");
        row.put("status", 8);
        row.put("_data", torrent.getAbsolutePath());
        row.put("created", System.currentTimeMillis());
        DownloadDatabaseHelper.getInstance().insert(row);

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class,
                MenuTaps.open(browser, DownloadActivity.class)).setup().get();
        downloadRow(downloads, "movies.torrent").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(torrent.getAbsolutePath(), text(ask, R.id.tq));
        ((CheckBox) ask.findViewById(R.id.us)).setChecked(true);
        ask.findViewById(R.id.tk).performClick();
        Intent started = shadowOf(downloads).getNextStartedActivity();
        // After us is ticked and tk clicked, the started intent must carry the file URI under uri,
        // and the parse activity is built from that intent.
        assertEquals(Uri.fromFile(torrent).toString(), started.getStringExtra("uri"));

        Robolectric.buildActivity(TorrentParseActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.torrent_result_fl).getVisibility() == View.VISIBLE);
        assertEquals("movies", text(dialog, R.id.torrent_title_tv));
        assertNotNull(row(dialog, "film.mp4"));
        assertNotNull(row(dialog, "extra"));
        // the videos come preselected
        assertEquals("已选 2 个文件", text(dialog, R.id.select_torrent_count_tv));

        // With so few free blocks, the 800000 selected bytes do not fit and the click only shows a
        // toast. Larger stats then let the task start.
        ShadowStatFs.registerStats(dir, 100, 10, 10);
        dialog.findViewById(R.id.download_container).performClick();
        assertEquals(string(R.string.download_space_not_enough), ShadowToast.getTextOfLatestToast());
        ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
        dialog.findViewById(R.id.download_container).performClick();
        Cursor c = DownloadDatabaseHelper.getInstance().query("mimetype=?", new String[]{"application/x-bittorrent"});
        assertTrue(c.moveToFirst());
        long task = DownloadDatabaseHelper.getInstance().parseCursor(c).id;
        c.close();
        // The task's file path starts with HASH_PREFIX. The test then waits until its state
        // reaches 8, the same value the seeded row carries.
        assertTrue(DownloadDatabaseHelper.getInstance().get(task).filePath.startsWith(TorrentManager.HASH_PREFIX));
        waitFor(() -> DownloadDatabaseHelper.getInstance().get(task).state == 8);
        // 800000 is 300000 plus 500000; b.txt (1000 bytes) is never written because it was not
        // selected.
        assertEquals(800000, DownloadDatabaseHelper.getInstance().get(task).downloadedSize);
        assertEquals(300000, new File(dir, "movies/film.mp4").length());
        assertEquals(500000, new File(dir, "movies/extra/c.mkv").length());
        assertFalse(new File(dir, "movies/extra/b.txt").exists());

        // "remember my choice" ticked: the next tap opens the parse screen without asking
        int dialogs = ShadowDialog.getShownDialogs().size();
        downloadRow(downloads, "movies.torrent").performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(TorrentParseActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brokenTorrentShowsTheErrorWithRetry() throws Exception {
        // A bencoded dictionary that stops in the middle of a key and never closes, so parsing
        // must fail.
        File broken = write("broken.torrent", "d4:infod4:name".getBytes());
        Dialog dialog = parse(broken.getAbsolutePath());
        // The failure text is the failed string, a space, then the retry string, and the result
        // panel stays hidden.
        assertEquals(string(R.string.torrent_parse_failed) + " " + string(R.string.torrent_parse_retry), text(dialog, R.id.parse_loading_tv));
        assertEquals(View.GONE, dialog.findViewById(R.id.torrent_result_fl).getVisibility());
    }

    @Test
    public void folderOpensWithUpAndUpReturnsWithoutClosing() throws Exception {
        Dialog dialog = parse(writeTorrent().getAbsolutePath());
        // Clicking a folder row shows its contents. The title becomes the folder's name, cancel_tv
        // reads back_to_parent, and the top-level rows disappear.
        row(dialog, "extra").performClick();
        assertEquals("extra", text(dialog, R.id.torrent_title_tv));
        assertEquals(string(R.string.back_to_parent), text(dialog, R.id.cancel_tv));
        assertNull(row(dialog, "film.mp4"));
        // The same button then goes up one level instead of closing the dialog, restoring the
        // title, the label and the top-level rows.
        dialog.findViewById(R.id.cancel_tv).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("movies", text(dialog, R.id.torrent_title_tv));
        assertEquals(string(R.string.cancel), text(dialog, R.id.cancel_tv));
        assertNotNull(row(dialog, "film.mp4"));
    }
}
