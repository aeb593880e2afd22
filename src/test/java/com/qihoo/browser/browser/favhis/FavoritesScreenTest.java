/*
 * Exercises the bookmark list screen: folder browsing, adding and editing, search, deleting and
 * reordering the selection, moving, new folders, folder ordering, export and import, and back
 * handling. Rows are written straight into FavoritesDb through the support helpers, and the screen
 * is opened from the launcher's menu by open(). Each check finds laid-out rows by title with
 * row(), or reads the store through root() and FavoritesDb queries. Started screens are captured
 * as intents from the Robolectric shadow and built by hand, and their results are fed back with
 * receiveResult.
 */
package com.qihoo.browser.browser.favhis;

import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.bookmark;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.folder;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.pickOption;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.row;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.settle;
import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.activity.AddFavoritesActivity;
import com.qihoo.browser.activity.FavoriteActivity;
import com.qihoo.browser.activity.FavoritesAndHistoryActivity;
import com.qihoo.browser.activity.FavoritesFolderActivity;
import com.qihoo.browser.activity.FavoritesMoveActivity;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.dialog.CustomDialog;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesScreenTest {

    /**
     * Waits out the first background load with settle(), so callers start from a filled list.
     */
    private static FavoritesAndHistoryActivity open() {
        FavoritesAndHistoryActivity activity = FavoritesTestSupport.openBookmarks();
        settle();
        return activity;
    }

    /**
     * R.id.a08 holds the rows on both this screen and FavoriteActivity, which
     * listsAFolderAndOpensBookmarksAndFolders relies on.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.a08);
    }

    /**
     * Children of parent 0, the level most items here are inserted into; several tests assert on
     * the order of this list.
     */
    private static List<BookmarkItem> root() {
        return FavoritesDb.queryByParent(AppContext.get(), 0, "");
    }

    @Test
    public void listsAFolderAndOpensBookmarksAndFolders() {
        // Docs sits inside Work and must not appear at this level. Mail has a mailto URL, which
        // the screen must answer with a toast instead of opening it.
        BookmarkItem work = folder("Work", 0);
        bookmark("Docs", "docs.example.org", work.id);
        bookmark("Example", "example.org", 0);
        bookmark("Mail", "mailto:me@example.org", 0);
        FavoritesAndHistoryActivity activity = open();
        RecyclerView list = list(activity);
        waitFor(() -> row(list, "Example") != null);
        assertNotNull(row(list, "Work"));
        assertNull(row(list, "Docs"));

        row(list, "Mail").performClick();
        assertEquals(activity.getString(R.string.ajr), ShadowToast.getTextOfLatestToast());
        row(list, "Work").performClick();
        Intent folderIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), folderIntent.getComponent().getClassName());
        row(list, "Example").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.org", page.getDataString());
        assertTrue(activity.isFinishing());

        // The folder screen built from the captured intent must list Docs, the child of Work.
        FavoriteActivity sub = Robolectric.buildActivity(FavoriteActivity.class, folderIntent).setup().get();
        waitFor(() -> row(list(sub), "Docs") != null);
    }

    @Test
    public void addsABookmarkIntoAFolderAndTheListShowsIt() {
        // Named news although titled Reading; its id is where the saved bookmark must land.
        BookmarkItem news = folder("Reading", 0);
        FavoritesAndHistoryActivity screen = open();
        // The add screen is reached from the browser's bottom bar after a page load, and that
        // page's URL must prefill the URL field.
        com.qihoo.browser.BrowserActivity browser = Robolectric.buildActivity(com.qihoo.browser.BrowserActivity.class).setup().get();
        browser.getHomeRootView().loadUrl("http://example.org/a");
        browser.getHomeRootView().getBottomBarManager().actionPerformed(com.qihoo.browser.HomeRootView.BottomBarManager.ACTION_ADD_BOOKMARK);
        AddFavoritesActivity add = Robolectric.buildActivity(AddFavoritesActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // Title and URL are two instances of the same R.id.z1 field, told apart by their
        // containers.
        EditText title = add.findViewById(R.id.add_fav_title).findViewById(R.id.z1);
        EditText url = add.findViewById(R.id.add_fav_url).findViewById(R.id.z1);
        assertEquals("http://example.org/a", url.getText().toString());
        // An empty title must be refused with a toast, and the screen must stay open.
        title.setText("");
        add.findViewById(R.id.b0n).performClick();
        assertEquals(add.getString(R.string.agm), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        title.setText("Article");
        ListView folders = add.findViewById(R.id.fav_folder);
        // The row built by getView for adapter position 1 is taken to be Reading, which the store
        // query below confirms.
        folders.getAdapter().getView(1, null, folders).findViewById(R.id.a1s).performClick();
        add.findViewById(R.id.b0n).performClick();
        assertTrue(add.isFinishing());
        List<BookmarkItem> saved = FavoritesDb.queryByParent(AppContext.get(), news.id, "");
        assertEquals(1, saved.size());
        assertEquals("http://example.org/a", saved.get(0).url);
        waitFor(() -> row(list(screen), "Reading") != null);
    }

    @Test
    public void leavingTheEditScreenWithBackWritesNothing() {
        BookmarkItem old = bookmark("Old", "old.example.org", 0);
        // The stored modify time is captured before editing, and both it and the title must be
        // unchanged after leaving with back.
        long written = FavoritesDb.queryById(AppContext.get(), old.id).lastModifyTime;
        FavoritesAndHistoryActivity activity = open();
        waitFor(() -> row(list(activity), "Old") != null);
        row(list(activity), "Old").performLongClick();
        // Picking the R.string.a64 entry must start AddFavoritesActivity, which is captured on the
        // next line.
        pickOption(activity.getString(R.string.a64));
        AddFavoritesActivity edit = Robolectric.buildActivity(AddFavoritesActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.add_fav_title).findViewById(R.id.z1)).setText("New");
        edit.onBackPressed();
        assertEquals(written, FavoritesDb.queryById(AppContext.get(), old.id).lastModifyTime);
        assertEquals("Old", FavoritesDb.queryById(AppContext.get(), old.id).title);
    }

    @Test
    public void lateResultsOfAnEarlierSearchWordAreDropped() {
        FavoritesTestSupport.signIn("dave", "pw");
        bookmark("Kite", "kite.example.org", 0);
        bookmark("Kotlin docs", "kotlinlang.org", 0);
        FavoritesAndHistoryActivity activity = open();
        EditText search = activity.findViewById(R.id.zg);
        // k and ko are typed back to back, starting two searches. k also matches Kite, so a Kite
        // row after settle() would mean the earlier search's late results replaced the later
        // one's.
        search.setText("k");
        search.setText("ko");
        waitFor(() -> row(list(activity), "Kotlin docs") != null);
        settle();
        assertNull(row(list(activity), "Kite"));
        assertEquals(View.GONE, activity.findViewById(R.id.a0_).getVisibility());
        com.qihoo.browser.browser.usercenter.UserCenterManager.instance.logout(null);
    }

    @Test
    public void searchFindsTitlesAndUrlsAndHighlightsTheWord() {
        BookmarkItem f = folder("Misc", 0);
        bookmark("Kotlin docs", "kotlinlang.org", f.id);
        bookmark("Weather", "weather.example.com", 0);
        FavoritesAndHistoryActivity activity = open();
        ((EditText) activity.findViewById(R.id.zg)).setText("kotlin");
        waitFor(() -> row(list(activity), "Kotlin docs") != null);
        assertNull(row(list(activity), "Weather"));
        TextView title = row(list(activity), "Kotlin docs").findViewById(R.id.x5);
        // Exactly one ForegroundColorSpan must fall in the first six characters, which is the
        // length of kotlin as matched at the start of Kotlin docs.
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, 6, ForegroundColorSpan.class).length);
    }

    @Test
    public void editModeDeletesMovesAndReordersTheSelection() throws Exception {
        BookmarkItem target = folder("Target", 0);
        BookmarkItem a = bookmark("A", "a.example.org", 0);
        BookmarkItem b = bookmark("B", "b.example.org", 0);
        BookmarkItem c = bookmark("C", "c.example.org", 0);
        FavoritesAndHistoryActivity activity = open();
        RecyclerView list = list(activity);
        waitFor(() -> row(list, "C") != null);
        activity.findViewById(R.id.zp).performClick();

        // drag A onto B's place: only those two rows change
        ItemTouchHelper.Callback drag = dragCallback(list);
        // The callback is called directly with the two view holders instead of simulating a touch
        // drag.
        drag.onMove(list, list.getChildViewHolder(row(list, "A")), list.getChildViewHolder(row(list, "B")));
        // C's row is tapped, then R.id.hg must raise a CustomDialog whose R.id.tk is tapped to
        // delete C.
        row(list, "C").performClick();
        activity.findViewById(R.id.hg).performClick();
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tk).performClick();
        settle();
        // Afterwards C is gone and the order reads Target, B, A, so the drag swap was stored
        // together with the delete.
        assertNull(FavoritesDb.queryById(activity, c.id));
        assertEquals(b.id, root().get(1).id);
        assertEquals(a.id, root().get(2).id);
        assertEquals(target.id, root().get(0).id);

        activity.findViewById(R.id.zp).performClick();
        waitFor(() -> row(list, "A") != null);
        row(list, "A").performClick();
        activity.findViewById(R.id.zq).performClick();
        Intent move = shadowOf(activity).getNextStartedActivity();
        FavoritesMoveActivity mover = Robolectric.buildActivity(FavoritesMoveActivity.class, move).setup().get();
        ListView folders = mover.findViewById(R.id.a07);
        // Position 1 in the mover's list is taken to be Target, the only folder.
        folders.getAdapter().getView(1, null, folders).findViewById(R.id.a1s).performClick();
        mover.findViewById(R.id.b0n).performClick();
        // The mover must end with result code 101. That code and its intent are forwarded to the
        // bookmarks screen, which must reparent A under Target and drop its row.
        assertEquals(101, shadowOf(mover).getResultCode());
        shadowOf(activity).receiveResult(move, 101, shadowOf(mover).getResultIntent());
        assertEquals(target.id, FavoritesDb.queryById(activity, a.id).parentId);
        waitFor(() -> row(list, "A") == null);
    }

    /**
     * ItemTouchHelper.attachToRecyclerView registers the helper as an item decoration, so the loop
     * finds it there and reads its private mCallback field by reflection, because the helper has
     * no getter. If the field name differs, getDeclaredField throws NoSuchFieldException; if no
     * helper is attached, the test fails with an AssertionError.
     */
    private static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag helper");
    }

    @Test
    public void newFolderAndTheLongPressMenu() {
        bookmark("Old", "old.example.org", 0);
        FavoritesAndHistoryActivity activity = open();
        RecyclerView list = list(activity);
        waitFor(() -> row(list, "Old") != null);
        // R.id.zo must start FavoritesFolderActivity. Saving with no name must show the empty-name
        // toast, and saving Trips must end with RESULT_SAVED.
        activity.findViewById(R.id.zo).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        FavoritesFolderActivity folder = Robolectric.buildActivity(FavoritesFolderActivity.class, create).setup().get();
        folder.findViewById(R.id.b0n).performClick();
        assertEquals(folder.getString(R.string.fav_folder_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) folder.findViewById(R.id.folder_name)).setText("Trips");
        folder.findViewById(R.id.b0n).performClick();
        assertEquals(FavoritesFolderActivity.RESULT_SAVED, shadowOf(folder).getResultCode());
        // The open list must pick up the new folder without being reopened.
        waitFor(() -> row(list, "Trips") != null);

        row(list, "Old").performLongClick();
        // Picking R.string.a63 on Old must remove it, so only Trips is left at this level.
        pickOption(activity.getString(R.string.a63));
        settle();
        assertNull(row(list, "Old"));
        assertEquals(1, root().size());
    }

    @Test
    public void foldersOnTopIsKept() {
        // The bookmark is made before the folder, so the folder is not first by insertion. After
        // R.id.zn, root() must start with the folder, and a reopened screen must draw it above
        // Site.
        bookmark("Site", "site.example.org", 0);
        folder("Later folder", 0);
        FavoritesAndHistoryActivity activity = open();
        waitFor(() -> row(list(activity), "Site") != null);
        activity.findViewById(R.id.zn).performClick();
        settle();
        assertTrue(AppSettings.BrowserSettings.isFavTopEnabled());
        assertEquals(activity.getString(R.string.of), ShadowToast.getTextOfLatestToast());
        assertEquals("Later folder", root().get(0).title);
        FavoritesAndHistoryActivity again = open();
        RecyclerView list = list(again);
        waitFor(() -> row(list, "Site") != null);
        assertTrue(row(list, "Later folder").getTop() < row(list, "Site").getTop());
    }

    @Test
    public void exportWritesAFileAndImportReadsItBack() {
        BookmarkItem f = folder("Tools", 0);
        bookmark("Search", "search.example.org", f.id);
        FavoritesAndHistoryActivity activity = open();
        // Menu entry 1 starts a picker, and its result, a file name and a folder, is simulated;
        // the export must write mine plus FILE_SUFFIX into the app's external files folder.
        activity.findViewById(R.id.zm).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(1);
        Intent export = shadowOf(activity).getNextStartedActivity();
        File dir = activity.getExternalFilesDir(null);
        Intent chosen = new Intent().putExtra("key_filename", "mine").putExtra("key_filepath", dir.getPath());
        shadowOf(activity).receiveResult(export, Activity.RESULT_OK, chosen);
        File file = new File(dir, "mine" + BookmarkTransfer.FILE_SUFFIX);
        // The done toast is awaited before the file check, so the write has finished.
        waitFor(() -> AppContext.get().getString(R.string.fav_export_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.exists());

        // Items at parent 0 are deleted first, so the Tools row that follows has to come from the
        // import.
        FavoritesDb.delete(activity, root());
        activity.findViewById(R.id.zm).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Entry 0 starts the import picker, and the chosen path is passed back under the dir key.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("dir", file.getPath()));
        waitFor(() -> AppContext.get().getString(R.string.fav_import_done).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> row(list(activity), "Tools") != null);
        // The imported folder is looked up by title and parent, and its first child must carry the
        // exported bookmark's URL.
        int tools = FavoritesDb.findFolderId(activity, "Tools", 0);
        assertEquals("search.example.org", FavoritesDb.queryByParent(activity, tools, "").get(0).url);
    }

    @Test
    public void backLeavesSearchThenEditModeThenTheScreen() {
        bookmark("One", "one.example.org", 0);
        FavoritesAndHistoryActivity activity = open();
        waitFor(() -> row(list(activity), "One") != null);
        EditText search = activity.findViewById(R.id.zg);
        // Back is handled in layers: the first back clears the search text, the second hides
        // R.id.hh (shown after R.id.zp) without finishing, and only the third finishes the screen.
        search.setText("on");
        activity.onBackPressed();
        assertEquals("", search.getText().toString());
        activity.findViewById(R.id.zp).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hh).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.hh).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
