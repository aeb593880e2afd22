/*
 * Checks the news favorites screen under accounts: sharing its folder through the share screen,
 * and switching its rows and the visibility of R.id.zm and R.id.zi as the user signs in and out.
 * The news folder and the screen come from NewsFavoritesTest helpers, and bookmarks are written
 * with the shared bookmark() helper. The teardown signs out so no session carries into the next
 * test.
 */
package com.qihoo.browser.browser.favhis;

import static com.qihoo.browser.Waits.waitFor;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.bookmark;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.row;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.browser.activity.FavoritesShareActivity;
import com.qihoo.browser.activity.NewsFavoriteActivity;
import com.qihoo.browser.browser.usercenter.LoginActivity;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.stubserver.LocalServer;
import com.truefruit.browser.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news favorites screen's share button and sign-in entry, for a signed-in or new user. */
@RunWith(RobolectricTestRunner.class)
public class NewsFavoritesAccountTest {

    @After
    public void signOut() {
        UserCenterManager.instance.logout(null);
    }

    @Test
    public void theShareButtonSharesTheNewsFolder() throws Exception {
        LocalServer server = FavoritesTestSupport.startServer();
        FavoritesTestSupport.signIn("alice", "pw");
        // Both bookmarks are written into the news folder while signed in.
        int news = NewsFavoritesTest.newsFolder().id;
        bookmark("Rain", "https://news.example.org/rain", news);
        bookmark("Storm", "https://news.example.org/storm", news);
        NewsFavoriteActivity screen = NewsFavoritesTest.openFromBookmarks();
        // R.id.b0n must start FavoritesShareActivity, which is then built from that intent.
        screen.findViewById(R.id.b0n).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(FavoritesShareActivity.class.getName(), intent.getComponent().getClassName());
        FavoritesShareActivity share = Robolectric.buildActivity(FavoritesShareActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.feige_password)).setText("pw");
        // A password share must produce one entry in the share list and one record on the server,
        // titled with R.string.ys and holding both bookmark URLs.
        share.findViewById(R.id.feige_share).performClick();
        ListView shares = share.findViewById(R.id.feige_shares);
        waitFor(() -> shares.getAdapter().getCount() == 1);
        JSONObject kept = server.favorites.shares.values().iterator().next();
        assertEquals(share.getString(R.string.ys), kept.getString("title"));
        assertEquals(2, kept.getJSONArray("urls").length());
        server.stop();
    }

    @Test
    public void signingInAndOutThereShowsThatAccountsRowsAndBar() {
        FavoritesTestSupport.signIn("bob", "pw");
        // The news folder is fetched while signed in and again after signing out, so each bookmark
        // goes into the folder newsFolder() gives for that state.
        int cloudNews = NewsFavoritesTest.newsFolder().id;
        bookmark("Cloud news", "https://news.example.org/c", cloudNews);
        UserCenterManager.instance.logout(null);
        bookmark("Local news", "https://news.example.org/l", NewsFavoritesTest.newsFolder().id);
        NewsFavoriteActivity screen = NewsFavoritesTest.openFromBookmarks();
        RecyclerView list = screen.findViewById(R.id.a08);
        // While signed out only the local row shows, and R.id.zm must start LoginActivity.
        waitFor(() -> row(list, "Local news") != null);
        screen.findViewById(R.id.zm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A sign-in through a separate login screen must update this open screen: R.id.zm hides,
        // R.id.zi shows, the rows switch to the account's, and R.id.b0n passes the account
        // folder's id as INTENT_KEY_PARENT_ID.
        FavoritesTestSupport.signIn("bob", "pw");
        assertEquals(View.GONE, screen.findViewById(R.id.zm).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zi).getVisibility());
        waitFor(() -> row(list, "Cloud news") != null);
        assertNull(row(list, "Local news"));
        screen.findViewById(R.id.b0n).performClick();
        assertEquals(cloudNews, shadowOf(screen).getNextStartedActivity().getIntExtra("INTENT_KEY_PARENT_ID", 0));

        // After sign-out and settle(), the screen must return to the signed-out controls and rows.
        UserCenterManager.instance.logout(null);
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zm).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.zi).getVisibility());
        waitFor(() -> row(list, "Local news") != null);
    }
}
