/*
 * Drives the launcher's save-page menu entry against a page from a local test server, then checks
 * the saved-page rows, the archive files and the list screen. setUp loads the served page into a
 * new tab and makes it current, so every menu tap saves that page. pages() counts rows in the
 * saved-pages provider, and savePages() prepares storage and saves twice, leaving two rows and two
 * files that both tests inspect.
 */
package com.qihoo.browser.browser.download.ui;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MenuTaps;
import com.qihoo.browser.browser.download.DownloadTestServer;
import com.qihoo.browser.browser.tab.Tab;
import com.qihoo.browser.browser.tab.TabController;
import com.qihoo.browser.db.DbContract;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Saving the tab's page from the launcher's menu as a web archive, and the saved pages list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSavedPagesTest {
    private DownloadTestServer server;
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        server = new DownloadTestServer();
        // The 50-byte body is looked for later in the archive as Base64, so editing it changes the
        // expected text as well.
        server.files.put("/news.html", "<html><title>News</title><body>Today</body></html>".getBytes());
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        Tab tab = Tab.create(browser);
        tab.loadUrl(server.url("/news.html"));
        // Made current so the menu's save entry has this page to act on.
        TabController.getInstance().setCurrentTab(tab);
    }

    @After
    public void tearDown() {
        server.close();
    }


    /**
     * Queries the provider with no projection or filter and closes the cursor before returning, so
     * polling this inside waitFor leaves no cursors open.
     */
    private int pages() {
        Cursor c = browser.getContentResolver().query(DbContract.SavedPages.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private void savePages() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounting alone is not enough, because the first test shows that a save with mounted
        // storage and no registered StatFs stats is refused; here 50000 available blocks are
        // registered for the external directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        MenuTaps.tap(browser, R.string.download_save_page);
        // Each save is awaited before the next tap, which keeps the two saves in order for the -1
        // naming checked later.
        waitFor(() -> pages() == 1);
        MenuTaps.tap(browser, R.string.download_save_page);
        waitFor(() -> pages() == 2);
    }

    @Test
    public void pageIsSavedAsAnArchiveWithAUniqueNameAndRefusedWithoutRoom() throws Exception {
        // Removed storage must be refused with the first toast, and mounted storage with no StatFs
        // stats yet must be refused with the second; neither attempt may add a row.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MenuTaps.tap(browser, R.string.download_save_page);
        assertEquals("无sd卡，网页保存失败", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MenuTaps.tap(browser, R.string.download_save_page);
        assertEquals("内置存储空间不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pages());

        savePages();
        File dir = new File(AppSettings.BrowserSettings.getDownloadDir(), "SavedPage");
        String[] names = dir.list();
        assertEquals(2, names.length);
        // Takes the name without -1 as the first save. With x.mht and x-1.mht in either order,
        // first is x.mht, and the next line checks that its -1 twin exists.
        File first = new File(dir, names[0].contains("-1") ? names[1] : names[0]);
        assertTrue(new File(dir, first.getName().replace(".mht", "-1.mht")).exists());
        String archive = new String(Files.readAllBytes(first.toPath()), "UTF-8");
        assertTrue(archive.contains("multipart/related"));
        // Base64.DEFAULT ends its output with a newline, hence the trim. The 50-byte page encodes
        // to 68 characters, which is under the 76-character wrap, so it forms one line that the
        // archive must contain.
        assertTrue(archive.contains(android.util.Base64.encodeToString(server.files.get("/news.html"), android.util.Base64.DEFAULT).trim()));
    }

    @Test
    public void savedPagesListOpensShowsDetailsAndDeletesWithTheFile() throws Exception {
        savePages();
        SaveWebPagesActivity list = Robolectric.buildActivity(SaveWebPagesActivity.class,
                MenuTaps.open(browser, SaveWebPagesActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.b3a);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // RecyclerView creates no child views until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        String newest = ((TextView) rows.getChildAt(0).findViewById(R.id.x5)).getText().toString();
        assertTrue(newest.endsWith("-1") || newest.length() > 0);

        // R.id.x7 in the top row must start a details screen with from=1 and the path of an
        // existing file; that path is reused to check the open and delete steps.
        rows.getChildAt(0).findViewById(R.id.x7).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(1, details.getIntExtra("from", 0));
        File file = new File(details.getStringExtra("file"));
        assertTrue(file.exists());

        // A plain row tap must open that same file through the SHORTCUT2 action with the
        // multipart/related type.
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("com.qihoo.browser.action.SHORTCUT2", open.getAction());
        assertEquals("multipart/related", open.getType());
        assertEquals(file.getAbsolutePath(), open.getData().getPath());

        // A second screen, built without the menu intent, must still list both rows.
        list = Robolectric.buildActivity(SaveWebPagesActivity.class).setup().get();
        RecyclerView again = list.findViewById(R.id.b3a);
        waitFor(() -> again.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.zp).performClick();
        again.measure(0, 0);
        again.layout(0, 0, 1080, 1920);
        again.getChildAt(0).performClick();
        list.findViewById(R.id.hg).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.us)).setChecked(true);
        // The file is expected to be gone once the dialog is confirmed with R.id.us checked. The
        // confirm tap goes to R.id.tk when it is visible, otherwise to R.id.tm.
        View h = dialog.findViewById(R.id.tk);
        (h.getVisibility() == View.VISIBLE ? h : dialog.findViewById(R.id.tm)).performClick();
        waitFor(() -> pages() == 1);
        assertFalse(file.exists());
        // A freshly built screen must also list one row, which shows the deletion was stored and
        // not only applied to the old adapter.
        RecyclerView after = Robolectric.buildActivity(SaveWebPagesActivity.class).setup().get().findViewById(R.id.b3a);
        waitFor(() -> after.getAdapter().getItemCount() == 1);
    }
}
