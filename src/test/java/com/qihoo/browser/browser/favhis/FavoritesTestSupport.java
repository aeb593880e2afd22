/*
 * Helpers shared by the bookmark tests. They point the app at a local server, sign in through the
 * real login screen, open the bookmarks screen from the launcher, write folders and bookmarks
 * straight into FavoritesDb, and wait for background work to finish. A test usually seeds rows
 * with folder() and bookmark(), opens a screen, then calls settle() or polls row() until a title
 * appears, and calls pickOption() right after a long press.
 */
package com.qihoo.browser.browser.favhis;

import static org.junit.Assert.assertTrue;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.stubserver.LocalServer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.truefruit.browser.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;


/** Shared steps of the bookmark tests: the replacement server, sign-in, rows made through the store, and waiting for background work. */
public final class FavoritesTestSupport {
    /**
     * No instances; every member is static.
     */
    private FavoritesTestSupport() {
    }

    /** The replacement server, started as the start command starts it, at the service_url setting. */
    public static LocalServer startServer() throws IOException {
        LocalServer server = new LocalServer(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the URL is stored before any screen built afterwards
        // reads it.
        AppSettings.BrowserSettings.edit().putString("service_url", server.getUrl()).commit();
        return server;
    }

    /** Stops the server and signs out. */
    public static void stopServer(LocalServer server) {
        server.stop();
        // Signing out after stopping leaves the next test signed out however it begins.
        UserCenterManager.instance.logout(null);
    }

    /** Signs in through the sign-in screen (the account is made on first use). */
    public static void signIn(String name, String password) {
        com.qihoo.browser.browser.usercenter.LoginActivity login =
                org.robolectric.Robolectric.buildActivity(com.qihoo.browser.browser.usercenter.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.account_login_name)).setText(name);
        ((android.widget.EditText) login.findViewById(R.id.account_login_password)).setText(password);
        login.findViewById(R.id.account_login_button).performClick();
        // Idles the main looper so the work that the login click posted runs before the caller
        // goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The bookmarks screen, opened from the launcher's menu. */
    public static com.qihoo.browser.activity.FavoritesAndHistoryActivity openBookmarks() {
        com.qihoo.browser.BrowserActivity browser = org.robolectric.Robolectric.buildActivity(com.qihoo.browser.BrowserActivity.class).setup().get();
        // MenuTaps.open returns the intent the menu would start, so the screen gets the same
        // extras as a real launch.
        android.content.Intent intent = com.qihoo.browser.MenuTaps.open(browser, com.qihoo.browser.activity.FavoritesAndHistoryActivity.class);
        return org.robolectric.Robolectric.buildActivity(com.qihoo.browser.activity.FavoritesAndHistoryActivity.class, intent).setup().get();
    }

    static BookmarkItem folder(String title, int parent) {
        // Folders are stored with type 1 through insert, while bookmark() goes through
        // addFavorite; the caller gets back the same item object that was written.
        BookmarkItem item = new BookmarkItem.Builder().title(title).parentId(parent).type(1).build();
        FavoritesDb.insert(AppContext.get(), item);
        return item;
    }

    static BookmarkItem bookmark(String title, String url, int parent) {
        BookmarkItem item = new BookmarkItem(0, title, url, 0);
        item.parentId = parent;
        // addFavorite must report 1, so a refused add fails the test here instead of at a later
        // row lookup.
        assertTrue(FavoritesDb.addFavorite(AppContext.get(), item) == 1);
        return item;
    }


    /**
     * Runs 20 rounds of idling the main looper and then sleeping 10 ms, about 200 ms in all, so
     * background threads can post results for the next idle to run. The last idle runs whatever
     * was posted during the final sleep. An interruption is rethrown unchecked, so callers need no
     * throws clause.
     */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The laid-out row whose title (R.id.x5) reads text, or null. */
    static View row(RecyclerView list, String text) {
        // The list is measured at exactly 1080 by 4000 and laid out on every call, so rows for
        // newly loaded data get bound. Only rows that fit within those 4000 pixels become
        // children, so a title further down returns null as if it were absent.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.x5);
            if (title != null && text.equals(title.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the entry labelled text in the long-press menu that shows. */
    static void pickOption(String text) {
        // Uses the latest popup Robolectric recorded for the application, so it must be called
        // straight after the long press that shows the menu.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.ab9);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView builds a new row for each entry instead of reading the visible list, and
            // clicking that built row is taken as picking the entry.
            View row = adapter.getView(i, null, list);
            TextView label = row.findViewById(com.bun.miitmdid.R.id.text);
            if (text.equals(label.getText().toString())) {
                row.performClick();
                return;
            }
        }
        // With no matching label, the test fails and names the text it looked for.
        throw new AssertionError("no option " + text);
    }
}
