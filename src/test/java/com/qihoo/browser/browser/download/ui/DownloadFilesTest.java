/*
 * Drives the screens that manage finished downloads through Robolectric: the category list, the
 * file detail screen and its rename flow, moving selected files, and the folder picker in its
 * change-folder, file-pick and external-card modes. setUp downloads two small text files from a
 * DownloadTestServer and waits until both records reach state 8, so every test starts with
 * notes.txt and plan.txt on disk in the download folder. Child screens are started by hand from
 * the intents their callers record, and their results are fed back with receiveResult, which is
 * how one screen's outcome reaches the next.
 */
package com.qihoo.browser.browser.download.ui;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MenuTaps;
import com.qihoo.browser.activity.CommonEditActivity;
import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.qihoo.browser.browser.download.DownloadManager;
import com.qihoo.browser.browser.download.DownloadProgressInfo;
import com.qihoo.browser.browser.download.DownloadTestServer;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The downloaded files: the category screen, file details with rename, moving, and the folder picker's modes. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFilesTest {
    private DownloadTestServer server;
    /**
     * Record ids of the two downloads from setUp; txt is the one the tests rename and move.
     */
    private long txt, other;

    @Before
    public void setUp() throws Exception {
        server = new DownloadTestServer();
        server.files.put("/notes.txt", "hello".getBytes());
        server.files.put("/plan.txt", "plan".getBytes());
        // The returned id is the key later passed to DownloadDatabaseHelper.get to follow the
        // record's state and filePath.
        txt = DownloadManager.getInstance().startDownload(server.url("/notes.txt"), null, null, "text/plain", -1, null);
        other = DownloadManager.getInstance().startDownload(server.url("/plan.txt"), null, null, "text/plain", -1, null);
        // The null check on info(txt) covers the moment before the record is written.
        waitFor(() -> info(txt) != null && info(txt).state == 8 && info(other).state == 8);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Returns the current database record, or whatever get returns once the record has been
     * removed.
     */
    static DownloadInfo info(long id) {
        return DownloadDatabaseHelper.getInstance().get(id);
    }


    /**
     * Measures and lays the list out at 1080x1920 so the RecyclerView creates its child views;
     * only rows inside that area can be found, and null means no row whose x5 text equals the
     * title exactly.
     */
    private static View row(Activity activity, int listId, String title) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.x5);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs work it posted, such as loading its lists.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types text into the edit screen the intent starts and confirms; its result. */
    private static void edit(Activity caller, Intent intent, String text) {
        // Each call starts a fresh edit screen from the same intent, so a test can rename
        // repeatedly with one editIntent.
        CommonEditActivity edit = start(CommonEditActivity.class, intent);
        ((EditText) edit.findViewById(R.id.gg)).setText(text);
        edit.findViewById(R.id.b0n).performClick();
        // Hands the edit screen's result code and data to the caller as if it had returned, which
        // is what makes the caller act on the text.
        shadowOf(caller).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void categoryDetailsRenameTheFileItsRecordAndTheRow() throws Exception {
        // A BrowserActivity is built first because MenuTaps.open takes it to produce the intent
        // for the category screen.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        DownloadChildActivity category = start(DownloadChildActivity.class,
                MenuTaps.open(browser, DownloadChildActivity.class));
        // The click goes to the x7 view inside the row, not the row itself; the detail screen's
        // intent is then read back from the category screen.
        row(category, R.id.x8, "notes.txt").findViewById(R.id.x7).performClick();
        Intent detailIntent = shadowOf(category).getNextStartedActivity();
        FileDetailActivity detail = start(FileDetailActivity.class, detailIntent);
        assertEquals("notes.txt", ((TextView) detail.findViewById(R.id.a0d)).getText().toString());
        // The detail screen shows the file name in a0d and the folder it sits in, here the
        // configured download folder, in a0f.
        assertEquals(AppSettings.BrowserSettings.getDownloadPath(), ((TextView) detail.findViewById(R.id.a0f)).getText().toString());

        detail.findViewById(R.id.a0b).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        // The edit screen is offered the name without its extension; the extension is kept when
        // the name is applied.
        assertEquals("notes", editIntent.getStringExtra("key_filename"));
        // plan.txt already exists from setUp, so this rename is refused and the mf toast is the
        // only outcome.
        edit(detail, editIntent, "plan");
        assertEquals(detail.getString(R.string.mf), ShadowToast.getTextOfLatestToast());

        // Reuses the same edit intent; this time no file has the target name, so the file, its
        // record and the detail screen all change.
        edit(detail, editIntent, "todo");
        File renamed = new File(AppSettings.BrowserSettings.getDownloadPath(), "todo.txt");
        // The rename finishes off the main thread, so the test waits until the record's filePath
        // matches and the detail screen has set a result.
        waitFor(() -> renamed.getAbsolutePath().equals(info(txt).filePath) && shadowOf(detail).getResultIntent() != null);
        assertTrue(renamed.exists());
        assertEquals("todo.txt", ((TextView) detail.findViewById(R.id.a0d)).getText().toString());
        // Passing the detail screen's result to the category screen is what makes it reload and
        // show the new name.
        shadowOf(category).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(row(category, R.id.x8, "todo.txt") != null);

        edit(detail, editIntent, "memo");
        File again = new File(AppSettings.BrowserSettings.getDownloadPath(), "memo.txt");
        waitFor(() -> again.getAbsolutePath().equals(info(txt).filePath));
        assertTrue(again.exists() && !renamed.exists());
    }

    @Test
    public void selectedFilesMoveToTheFolderPickedAndTheStoreFollows() throws Exception {
        // Created before the picker opens so it appears among the storage root's entries.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        DownloadChildActivity category = start(DownloadChildActivity.class, new Intent());
        // Clicking xg and then the row selects notes.txt; xc then starts the picker, whose intent
        // is captured next.
        category.findViewById(R.id.xg).performClick();
        row(category, R.id.x8, "notes.txt").performClick();
        category.findViewById(R.id.xc).performClick();
        Intent pickIntent = shadowOf(category).getNextStartedActivity();

        DownloadPathSelectorActivity picker = start(DownloadPathSelectorActivity.class, pickIntent);
        ListView list = picker.findViewById(R.id.xp);
        // The picker fills its list in the background, so the entries are read only after the
        // count becomes non-zero.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Clicks the entry named Movies wherever it sits, since entry order is not fixed here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.qihoo.browser.filebrowser.FileEntry) list.getAdapter().getItem(i)).getName().equals("Movies")) {
                list.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.b0n).performClick();
        // The picker returns the chosen folder's absolute path in the "dir" extra.
        assertEquals(movies.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("dir"));

        // Feeding the picker's result to the category screen starts the move; the file, the old
        // copy and the record's path are then checked.
        shadowOf(category).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        File moved = new File(movies, "notes.txt");
        waitFor(moved::exists);
        assertFalse(new File(AppSettings.BrowserSettings.getDownloadPath(), "notes.txt").exists());
        assertEquals(moved.getAbsolutePath(), info(txt).filePath);
    }

    @Test
    public void pickerChangesTheDownloadFolderCreatesFoldersAndPicksFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Books").mkdirs();
        new File(root, "Books/a.epub").createNewFile();
        // changeDir with a starting path opens the picker at the storage root in the mode that
        // sets the download folder.
        DownloadPathSelectorActivity picker = start(DownloadPathSelectorActivity.class,
                new Intent().putExtra("changeDir", true).putExtra("path", root.getAbsolutePath()));
        // xt starts the edit screen in edit type 4, which the picker uses to name a new folder.
        picker.findViewById(R.id.xt).performClick();
        Intent editIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(4, editIntent.getIntExtra("key_edit_type", 0));
        // The folder is asserted right after the edit, so creating it happens while the result is
        // handled.
        edit(picker, editIntent, "Saved");
        assertTrue(new File(root, "Saved").isDirectory());
        // Confirming in this mode both stores the new download folder and returns it in "dir".
        picker.findViewById(R.id.b0n).performClick();
        assertEquals(new File(root, "Saved").getAbsolutePath(), AppSettings.BrowserSettings.getDownloadPath());
        assertEquals(new File(root, "Saved").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("dir"));

        // showFile and selectFile list files as well as folders, and a click on a file returns its
        // path.
        DownloadPathSelectorActivity filePicker = start(DownloadPathSelectorActivity.class, new Intent()
                .putExtra("showFile", true).putExtra("selectFile", true).putExtra("path", new File(root, "Books").getAbsolutePath()));
        ListView list = filePicker.findViewById(R.id.xp);
        // Books holds a single file, a.epub, so the list settles at one entry.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals(new File(root, "Books/a.epub").getAbsolutePath(), shadowOf(filePicker).getResultIntent().getStringExtra("dir"));
    }

    @Test
    public void confirmingACardFolderOutsideTheKnownRootsOpensTheAppFolderThere() throws Exception {
        // A temporary directory acts as a card outside the external storage root.
        File card = java.nio.file.Files.createTempDirectory("card").toFile();
        new File(card, "Music/Live").mkdirs();
        DownloadPathSelectorActivity picker = start(DownloadPathSelectorActivity.class,
                new Intent().putExtra("changeDir", true).putExtra("path", new File(card, "Music").getAbsolutePath()));
        ListView list = picker.findViewById(R.id.xp);
        // Music holds only the Live folder, so one entry shows before confirming.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // sdRoots is static and shared, so the card is added only around the click and removed in
        // finally to keep other tests unaffected.
        DownloadProgressInfo.sdRoots.add(card.getAbsolutePath());
        try {
            picker.findViewById(R.id.b0n).performClick();
            // Confirming a folder under a registered root creates the app's files folder on that
            // root, Android/data/<package>/files.
            assertTrue(new File(card, "Android/data/" + picker.getPackageName() + "/files").isDirectory());
            // The picker then lists that new, empty folder, so the count drops to zero.
            waitFor(() -> list.getAdapter().getCount() == 0);
        } finally {
            DownloadProgressInfo.sdRoots.remove(card.getAbsolutePath());
        }
    }
}
