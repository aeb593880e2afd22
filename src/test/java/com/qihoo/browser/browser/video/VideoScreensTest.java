/*
 * Exercises the my-videos screen reached from the browser menu and the downloaded-videos screen
 * opened from its header. Played videos come from VideoPlayer.play and from opening a video
 * address in the browser. Downloaded ones are inserted straight into the download database,
 * including a playlist whose segments sit in a hidden folder. Lists are read by laying out the
 * RecyclerView and collecting the children that have a title view, and asynchronous loads are
 * awaited with waitFor.
 */
package com.qihoo.browser.browser.video;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MenuTaps;
import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.qihoo.browser.browser.download.DownloadMonitor;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.dao.DaoCenter;
import com.qihoo360.newsvideoplayer.VideoPlayer;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** My videos from the launcher's menu, and the downloaded videos reached from its header. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {


    /** The rows' titles (R.id.g9), top to bottom. */
    static List<View> rows(RecyclerView list) {
        // A 5000 px tall layout binds every row of these small data sets as a child; children
        // without R.id.g9 are skipped.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.g9) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.g9)).getText().toString();
    }

    private VideoActivity openMyVideos() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        Intent started = MenuTaps.open(browser, VideoActivity.class);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        return activity;
    }

    private static void write(File f, byte[] data) throws Exception {
        // Parent folders are created first, so a hidden folder such as .show needs no separate
        // setup.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    @Test
    public void playedVideosListByTimeDeleteAllAndOpen() throws Exception {
        VideoPlayer.play("http://v.example/a.mp4", "http://site.example/a", "Cats", 125000, null);
        // The 5 ms sleep gives the second play a later time, which fixes the ascending order.
        Thread.sleep(5);
        VideoPlayer.play("v.example/b.mp4", null, "", 0, null);
        VideoActivity activity = openMyVideos();
        RecyclerView list = activity.findViewById(R.id.video_watch_list);
        waitFor(() -> rows(list).size() == 2);
        // by time ascending; an empty title shows the address
        assertEquals("Cats", title(rows(list).get(0)));
        assertEquals("v.example/b.mp4", title(rows(list).get(1)));
        // The 125000 passed to play shows as 02:05: 125 s is 2 min 5 s.
        assertEquals("02:05", ((TextView) rows(list).get(0).findViewById(R.id.yy)).getText().toString());

        // R.id.a2v and then the confirm button R.id.tk clear the list. waitFor needs both an empty
        // list and zero rows in the video table, so the delete must reach the database, not just
        // the view.
        activity.findViewById(R.id.a2v).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tk).performClick();
        waitFor(() -> rows(list).isEmpty() && DatabaseUtils.queryNumEntries(
                DaoCenter.getInstance().getVideoDao().getReadableDatabase(), "video") == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_anim_view).getVisibility());

        // a video address opened in the browser plays in the player, which keeps it
        Robolectric.buildActivity(BrowserActivity.class, new Intent(BrowserActivity.ACTION_SHORTCUT,
                Uri.parse("http://v.example/c.mp4"))).setup();
        activity = openMyVideos();
        RecyclerView again = activity.findViewById(R.id.video_watch_list);
        waitFor(() -> rows(again).size() == 1);
        rows(again).get(0).performClick();
        // Clicking the kept row starts an activity whose data is the stored address.
        assertEquals("http://v.example/c.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadedVideosSharePlaylistConvertsItAndKeepsTheSelection() throws Exception {
        // The playlist lists two 2-byte segments in .show, so the converted show.ts must be 4
        // bytes long.
        File dir = new File(AppSettings.BrowserSettings.getDownloadPath());
        File mp4 = new File(dir, "clip.mp4");
        write(mp4, new byte[100]);
        File parts = new File(dir, ".show");
        write(new File(parts, "s0.ts"), new byte[]{0x47, 1});
        write(new File(parts, "s1.ts"), new byte[]{0x47, 2});
        File playlist = new File(dir, "show.m3u8");
        write(playlist, "#EXTM3U\n#EXTINF:4,\ns0.ts\n#EXTINF:4,\ns1.ts\n#EXT-X-ENDLIST\n".getBytes());
        insert("clip.mp4", mp4, "video/mp4", 0, null);
        insert("show.m3u8", playlist, "video/x-mpegurl", 1, parts);

        VideoActivity videos = openMyVideos();
        videos.findViewById(R.id.jr).performClick();
        Intent started = shadowOf(videos).getNextStartedActivity();
        VideoDownloadActivity activity = Robolectric.buildActivity(VideoDownloadActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.downloaded_video_list);
        waitFor(() -> rows(list).size() == 2);

        // Row order is not fixed, so the playlist row is picked by its title.
        View show = rows(list).get(title(rows(list).get(0)).equals("show.m3u8") ? 0 : 1);
        // R.id.ye and then the confirm button start the conversion.
        show.findViewById(R.id.ye).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tk).performClick();
        // select the mp4 in edit mode before the conversion's reload
        activity.findViewById(R.id.x0).performClick();
        for (View row : rows(list)) if (title(row).equals("clip.mp4")) row.performClick();
        File out = new File(dir, "show.ts");
        waitFor(() -> out.exists() && rows(list).size() == 3);
        assertEquals(4, out.length());
        // Once show.ts adds a third row, only clip.mp4's toggle may be checked. The reload must
        // keep the selection and must not select the new row.
        for (View row : rows(list)) {
            assertEquals(title(row), title(row).equals("clip.mp4"), ((ToggleButton) row.findViewById(R.id.y7)).isChecked());
        }
    }

    @Test
    public void aClosedDownloadedVideosPageLeavesNoStorageListener() {
        // Reads the private listeners field by reflection. Building and destroying the page must
        // leave its size unchanged.
        List<?> listeners = ReflectionHelpers.getField(DownloadMonitor.getInstance(), "listeners");
        int before = listeners.size();
        Robolectric.buildActivity(VideoDownloadActivity.class).setup().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void aRegisteredDownloadsCursorClosesTheOneRegisteredBefore() {
        // One row is inserted so that queryAll returns a real cursor. Registering the second
        // cursor must close the first and leave the second open.
        insert("clip.mp4", new File("clip.mp4"), "video/mp4", 0, null);
        DownloadDatabaseHelper db = DownloadDatabaseHelper.getInstance();
        Cursor first = db.queryAll();
        db.registerCursor(first);
        Cursor second = db.queryAll();
        db.registerCursor(second);
        assertTrue(first.isClosed());
        assertFalse(second.isClosed());
    }

    /**
     * Writes a download row directly, with no network fetch. The url is built from the title,
     * status is 8, and _data holds the file path; m3u8_hide_folder stays null when there is no
     * hide folder.
     */
    private static void insert(String title, File file, String mime, int hidden, File hideFolder) {
        ContentValues row = new ContentValues();
        row.put("url", "http://cdn.example/" + title);
        row.put("title", title);
        row.put("mimetype", mime);
        row.put("status", 8);
        row.put("hidden", hidden);
        row.put("_data", file.getAbsolutePath());
        row.put("m3u8_hide_folder", hideFolder == null ? null : hideFolder.getAbsolutePath());
        row.put("created", System.currentTimeMillis());
        DownloadDatabaseHelper.getInstance().insert(row);
    }
}
