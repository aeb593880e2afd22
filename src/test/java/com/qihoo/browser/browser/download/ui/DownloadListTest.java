/*
 * Drives the download list opened from the launcher's menu: showing finished downloads, opening
 * one, edit mode with deletion and redownload, and the long-press row menu that copies the link or
 * renames the file. setUp downloads a PDF, a PNG and a text file from a DownloadTestServer and
 * waits for all three records to reach state 8. Helpers lay out the list to read rows, click
 * dialog buttons and pick popup options; each then idles the main looper so the resulting work has
 * run before the assertions.
 */
package com.qihoo.browser.browser.download.ui;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The download list as a user reaches it from the launcher's menu: rows, opening, edit mode, the row menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    private DownloadTestServer server;
    /**
     * Record ids of the three downloads from setUp.
     */
    private long pdf, png, txt;

    @Before
    public void setUp() throws Exception {
        server = new DownloadTestServer();
        server.files.put("/report.pdf", new byte[30000]);
        server.files.put("/photo.png", new byte[20000]);
        server.files.put("/notes.txt", "hello".getBytes());
        DownloadManager dm = DownloadManager.getInstance();
        pdf = dm.startDownload(server.url("/report.pdf"), null, null, "application/pdf", -1, "http://site.example/page");
        png = dm.startDownload(server.url("/photo.png"), null, null, "image/png", -1, null);
        txt = dm.startDownload(server.url("/notes.txt"), null, null, "text/plain", -1, null);
        // state returns -1 for a missing record, so this waits both for the records to appear and
        // to finish.
        waitFor(() -> state(pdf) == 8 && state(png) == 8 && state(txt) == 8);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * -1 stands for a record that does not exist, e.g. after deletion.
     */
    static int state(long id) {
        DownloadInfo info = DownloadDatabaseHelper.getInstance().get(id);
        return info == null ? -1 : info.state;
    }


    private DownloadActivity openFromMenu() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        Intent started = com.qihoo.browser.MenuTaps.open(browser, DownloadActivity.class);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        // Idling after setup lets the list load its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Only rows inside the 1080x1920 layout are created, and null means no row has that exact
     * title.
     */
    private static View row(DownloadActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.xp);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView t = child.findViewById(R.id.x5);
            if (t != null && title.equals(t.getText().toString())) return child;
        }
        return null;
    }

    /**
     * Clicks tk if it is visible and tm otherwise, so it works whichever of the two buttons a
     * dialog shows.
     */
    private static void clickPositive(Dialog dialog) {
        View h = dialog.findViewById(R.id.tk);
        (h.getVisibility() == View.VISIBLE ? h : dialog.findViewById(R.id.tm)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickOption(String text) {
        // The row menu is a PopupWindow; its items are found through the first ListView inside its
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is built fresh from the adapter and clicked when its text label equals the
            // option text.
            View item = list.getAdapter().getView(i, null, list);
            TextView label = item.findViewById(com.bun.miitmdid.R.id.text);
            if (text.equals(label.getText().toString())) item.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search over the view tree; returns null if no ListView is found.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listShowsDownloadsAndOpensAFinishedOne() {
        // The flag is set first so the test can see that opening the list clears it.
        AppSettings.BrowserSettings.setHasNewDownload(true);
        DownloadActivity activity = openFromMenu();
        assertNotNull(row(activity, "report.pdf"));
        assertNotNull(row(activity, "photo.png"));
        assertNotNull(row(activity, "notes.txt"));
        // The default passed here is true, so a missing key would fail just as an unchanged flag
        // would.
        assertFalse(AppSettings.BrowserSettings.prefs().getBoolean("has_new_download", true));
        assertTrue(((TextView) activity.findViewById(R.id.wy)).getText().toString().startsWith("可用"));

        // Tapping a finished row opens it with ACTION_VIEW, its MIME type and the file in the
        // download folder.
        row(activity, "report.pdf").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(new File(AppSettings.BrowserSettings.getDownloadPath(), "report.pdf").getAbsolutePath(),
                open.getData().getPath());
    }

    @Test
    public void editModeDeletesSelectedWithTheirFilesAndRefusesRedownloadOffline() {
        DownloadActivity activity = openFromMenu();
        // The path is read before deletion, since the record is gone afterwards.
        File pdfFile = new File(DownloadDatabaseHelper.getInstance().get(pdf).filePath);
        // x0 enters edit mode; with one row selected, hg shows the kz string with a count of 1.
        activity.findViewById(R.id.x0).performClick();
        row(activity, "report.pdf").performClick();
        assertEquals(activity.getString(R.string.kz, 1), ((TextView) activity.findViewById(R.id.hg)).getText().toString());

        // With no active network, xi only shows the yc toast and the download stays in place.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.xi).performClick();
        assertEquals(activity.getString(R.string.yc), ShadowToast.getTextOfLatestToast());

        // hg and the dialog's confirm delete the record, its file and its row, leaving the other
        // rows.
        activity.findViewById(R.id.hg).performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        assertNull(DownloadDatabaseHelper.getInstance().get(pdf));
        assertFalse(pdfFile.exists());
        assertNull(row(activity, "report.pdf"));
        assertNotNull(row(activity, "notes.txt"));
        // x0 is visible again after the deletion.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.x0).getVisibility());
    }

    @Test
    public void rowMenuCopiesTheLinkAndRenamesRefusingAnEmptyName() {
        DownloadActivity activity = openFromMenu();
        // A long press opens the row menu; the n1 option copies the download's URL to the
        // clipboard.
        row(activity, "notes.txt").performLongClick();
        clickOption(activity.getString(R.string.n1));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.url("/notes.txt"), cm.getPrimaryClip().getItemAt(0).getText().toString());

        row(activity, "notes.txt").performLongClick();
        clickOption(activity.getString(R.string.ld));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = ((com.qihoo.browser.dialog.EditTitleDialog) dialog).getEditText();
        // An empty name is refused with a toast and the dialog stays usable, so the same edit
        // field is filled again.
        edit.setText("");
        clickPositive(dialog);
        assertEquals(activity.getString(R.string.download_name_empty), ShadowToast.getTextOfLatestToast());
        edit.setText("todo");
        clickPositive(dialog);
        File renamed = new File(AppSettings.BrowserSettings.getDownloadPath(), "todo.txt");
        assertTrue(renamed.exists());
        assertEquals(renamed.getAbsolutePath(), DownloadDatabaseHelper.getInstance().get(txt).filePath);
        assertNotNull(row(activity, "todo.txt"));
    }
}
