/*
 * Robolectric tests for the news favorites screen. A test reaches it by tapping a labelled row in
 * the bookmarks list and then building NewsFavoriteActivity from the intent that tap started. Each
 * test seeds FavoritesDb through news() and the shared folder helpers before opening the screen.
 * It then drives clicks and checks both the list rows and the stored data. The Before method signs
 * out, so every test starts without an account, which the sign-in test depends on.
 */
package com.qihoo.browser.browser.favhis;

import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.folder;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.row;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.settle;
import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.HomeRootView;
import com.qihoo.browser.activity.FavoritesAndHistoryActivity;
import com.qihoo.browser.activity.FavoritesFolderActivity;
import com.qihoo.browser.activity.FavoritesMoveActivity;
import com.qihoo.browser.activity.NewsFavoriteActivity;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.usercenter.LoginActivity;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.dialog.CustomDialog;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFavoritesTest {

    /**
     * Inserts a news entry straight into FavoritesDb under the given parent with the fixed
     * platform name "Daily", which the first test reads back from a row. The id passed to the
     * constructor is 0, and callers read ids from the returned item.
     */
    private static BookmarkItem news(String title, String url, int parent, int rank) {
        BookmarkItem item = new BookmarkItem(0, title, url, 0);
        item.parentId = parent;
        item.rank = rank;
        item.platformName = "Daily";
        FavoritesDb.insert(AppContext.get(), item);
        return item;
    }

    /** The news favorites screen, opened from the bookmarks list's news folder. */
    static NewsFavoriteActivity openFromBookmarks() {
        FavoritesAndHistoryActivity bookmarks = FavoritesTestSupport.openBookmarks();
        RecyclerView list = bookmarks.findViewById(R.id.a08);
        String label = bookmarks.getString(R.string.o6);
        // Rows appear only after an asynchronous load, so the test polls until the labelled row
        // exists before clicking it.
        waitFor(() -> row(list, label) != null);
        row(list, label).performClick();
        // Robolectric only records started activities, so the intent is captured and the screen is
        // built from it by hand. The class-name check fails early if the tap led somewhere else.
        Intent intent = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(NewsFavoriteActivity.class.getName(), intent.getComponent().getClassName());
        NewsFavoriteActivity screen = Robolectric.buildActivity(NewsFavoriteActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    /**
     * Every test that seeds news uses this folder's id as the parent.
     */
    static BookmarkItem newsFolder() {
        return folder(AppContext.get().getString(R.string.ys), 0);
    }

    @org.junit.Before
    public void signedOut() {
        // Logging out before each test makes the sign-in entry visible and keeps sync state from
        // carrying over between tests.
        UserCenterManager.instance.logout(null);
    }

    @Test
    public void listsSavedNewsAndOpensItemsAndFolders() {
        BookmarkItem root = newsFolder();
        BookmarkItem sports = folder("Sports", root.id);
        // The stored title carries b tags, yet the row is looked up as "Rain tomorrow", so the
        // list must show the title with the markup removed.
        news("Rain <b>tomorrow</b>", "https://news.example.org/rain", root.id, 1);
        HomeRootView bar = Robolectric.buildActivity(BrowserActivity.class).setup().get().getHomeRootView();
        // A page is collected through the bottom bar's collect action, so the list also has to
        // include an entry saved from browsing; it is found below by its URL.
        bar.loadUrl("https://news.example.org/storm");
        bar.getBottomBarManager().actionPerformed(HomeRootView.BottomBarManager.ACTION_COLLECT);
        NewsFavoriteActivity screen = openFromBookmarks();
        RecyclerView list = screen.findViewById(R.id.a08);
        waitFor(() -> row(list, "Rain tomorrow") != null);
        assertNotNull(row(list, "https://news.example.org/storm"));
        assertEquals("Daily", ((android.widget.TextView) row(list, "Rain tomorrow").findViewById(R.id.a_v)).getText().toString());
        // The Sports folder row is clicked through its list_item child. The started intent must
        // carry that folder's id under INTENT_KEY_PARENT_ID, or the sub-screen would open the
        // wrong parent.
        row(list, "Sports").findViewById(R.id.list_item).performClick();
        Intent sub = shadowOf(screen).getNextStartedActivity();
        assertEquals(sports.id, sub.getIntExtra("INTENT_KEY_PARENT_ID", 0));
        // A news row opens its own URL as the intent data, not the URL of the page collected
        // above.
        row(list, "Rain tomorrow").performClick();
        assertEquals("https://news.example.org/rain", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void editModeDeletesMovesAndMakesFolders() {
        BookmarkItem root = newsFolder();
        folder("Later", root.id);
        // Both entries get rank 0, and "First" is inserted before "Second".
        BookmarkItem a = news("First", "https://news.example.org/1", root.id, 0);
        BookmarkItem b = news("Second", "https://news.example.org/2", root.id, 0);
        NewsFavoriteActivity screen = openFromBookmarks();
        RecyclerView list = screen.findViewById(R.id.a08);
        waitFor(() -> row(list, "Second") != null);
        screen.findViewById(R.id.zp).performClick();
        // First is selected after zp, then confirmed through hg and the latest CustomDialog's tk.
        // The row must vanish and queryById must return null for its id.
        row(list, "First").performClick();
        screen.findViewById(R.id.hg).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tk).performClick();
        waitFor(() -> row(list, "First") == null);
        assertNull(FavoritesDb.queryById(screen, a.id));

        screen.findViewById(R.id.zp).performClick();
        row(list, "Second").performClick();
        // The move step checks only the started intent: it targets FavoritesMoveActivity with
        // create_tree_from_news set to true.
        screen.findViewById(R.id.zq).performClick();
        Intent move = shadowOf(screen).getNextStartedActivity();
        assertTrue(move.getBooleanExtra("create_tree_from_news", false));
        assertEquals(FavoritesMoveActivity.class.getName(), move.getComponent().getClassName());

        // Back ends the mode entered through zp, as the last test shows, before zo is clicked.
        screen.onBackPressed();
        screen.findViewById(R.id.zo).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        // The folder screen is built from its started intent so that its save click actually
        // writes the folder.
        FavoritesFolderActivity folder = Robolectric.buildActivity(FavoritesFolderActivity.class, create).setup().get();
        ((EditText) folder.findViewById(R.id.folder_name)).setText("Tech");
        folder.findViewById(R.id.b0n).performClick();
        // Tech must be created under the news root, which findFolderId checks by name and parent.
        assertEquals(root.id, FavoritesDb.queryById(folder, FavoritesDb.findFolderId(folder, "Tech", root.id)).parentId);
        waitFor(() -> row(list, "Tech") != null);
        // After the deletion and the new folder, Second must be the first bookmark that
        // queryBookmarks returns for the root.
        assertEquals(b.id, FavoritesDb.queryBookmarks("" + root.id, "0").get(0).id);
    }

    @Test
    public void signInEntryOpensSignInThenTheSyncButtonSyncs() throws Exception {
        com.qihoo.stubserver.LocalServer server = FavoritesTestSupport.startServer();
        newsFolder();
        news("Only", "https://news.example.org/o", FavoritesDb.findFolderId(AppContext.get(), AppContext.get().getString(R.string.ys), 0), 0);
        NewsFavoriteActivity screen = openFromBookmarks();
        // This entry is visible because Before signed the user out.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zm).getVisibility());
        screen.findViewById(R.id.zm).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        FavoritesTestSupport.signIn("bob", "secret");
        assertTrue(UserCenterManager.instance.isLoggedIn());
        settle();
        screen.findViewById(R.id.zi).performClick();
        // The tag is an Object, so it is compared against a boxed Integer 2; waitFor polls until
        // the sync run sets it.
        waitFor(() -> Integer.valueOf(2).equals(screen.findViewById(R.id.zj).getTag()));
        // The stub server must hold bookmarks keyed by the signed-in cookie, and a last_sync_time
        // must have been written.
        assertTrue(server.favorites.bookmarks.containsKey(UserCenterManager.Companion.getCookieQ()));
        assertFalse(com.qihoo.browser.settings.AppSettings.BrowserSettings.prefs().getString("last_sync_time", "").isEmpty());
        FavoritesTestSupport.stopServer(server);
    }

    @Test
    public void backLeavesEditModeThenTheScreenAndABroadcastReloads() {
        BookmarkItem root = newsFolder();
        news("Kept", "https://news.example.org/k", root.id, 0);
        NewsFavoriteActivity screen = openFromBookmarks();
        RecyclerView list = screen.findViewById(R.id.a08);
        waitFor(() -> row(list, "Kept") != null);
        // This row is inserted while the screen is open. Only the fav_data_changed_receiver
        // broadcast makes it appear, which the wait checks.
        news("Arrived", "https://news.example.org/a", root.id, 0);
        screen.sendBroadcast(new Intent("fav_data_changed_receiver"));
        waitFor(() -> row(list, "Arrived") != null);
        screen.findViewById(R.id.zp).performClick();
        // The first back only leaves the mode entered through zp: the activity stays open and zp
        // is visible again. The second back finishes the activity.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zp).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
