package com.qihoo.browser.browser.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.qihoo.browser.browser.download.ui.DownloadActivity;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Converting a downloaded HLS playlist from the download list's row menu into one playable file. */
@RunWith(RobolectricTestRunner.class)
public class VideoConvertTest {

    private static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void playlistAndSegmentsBecomeOnePlayableFileInTheList() throws Exception {
        File dir = new File(AppSettings.BrowserSettings.getDownloadPath());
        File parts = new File(dir, ".clip");
        write(new File(parts, "seg0.ts"), new byte[]{0x47, 1, 2});
        write(new File(parts, "seg1.ts"), new byte[]{0x47, 3, 4});
        File playlist = new File(dir, "clip.m3u8");
        write(playlist, "#EXTM3U\n#EXTINF:4,\nseg0.ts\n#EXTINF:4,\nhttp://cdn.example/v/seg1.ts\n#EXT-X-ENDLIST\n".getBytes());
        ContentValues row = new ContentValues();
        row.put("url", "http://cdn.example/v/clip.m3u8");
        row.put("title", "clip.m3u8");
        row.put("status", 8);
        row.put("hidden", 1);
        row.put("_data", playlist.getAbsolutePath());
        row.put("m3u8_hide_folder", parts.getAbsolutePath());
        row.put("created", System.currentTimeMillis());
        DownloadDatabaseHelper.getInstance().insert(row);

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.xp);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(1).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = list(popup.getContentView());
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View item = options.getAdapter().getView(i, null, options);
            if ("Convert to MP4".equals(((TextView) item.findViewById(com.bun.miitmdid.R.id.text)).getText().toString())) {
                item.performClick();
            }
        }
        File out = new File(dir, "clip.ts");
        for (int i = 0; i < 200 && !out.exists(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{0x47, 1, 2, 0x47, 3, 4}, Files.readAllBytes(out.toPath()));
        Cursor c = DownloadDatabaseHelper.getInstance().query("_data=?", new String[]{out.getAbsolutePath()});
        assertTrue(c.moveToFirst());
        assertEquals(8, DownloadDatabaseHelper.getInstance().parseCursor(c).state);
        assertEquals("video/mp2t", DownloadDatabaseHelper.getInstance().parseCursor(c).mimeType);
        c.close();
    }
}
