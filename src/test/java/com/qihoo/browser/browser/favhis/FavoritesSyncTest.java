/*
 * Checks a bookmark sync between the signed-in user's local store and the local replacement
 * server. Before each test the server is started and the service_url setting is pointed at it;
 * afterwards it is stopped and the user signed out. The test seeds one entry on the server for the
 * account and one local bookmark, taps R.id.zi on the bookmarks screen, and expects both sides to
 * end up holding both entries.
 */
package com.qihoo.browser.browser.favhis;

import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.bookmark;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.row;
import static com.qihoo.browser.browser.favhis.FavoritesTestSupport.settle;
import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.browser.activity.FavoritesAndHistoryActivity;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.stubserver.LocalServer;
import com.truefruit.browser.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavoritesSyncTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = FavoritesTestSupport.startServer();
    }

    @After
    public void stopServer() {
        FavoritesTestSupport.stopServer(server);
    }

    @Test
    public void syncSendsTheUsersBookmarksAndShowsWhatTheServiceKeeps() throws Exception {
        FavoritesTestSupport.signIn("alice", "pw");
        // The server's favorites for this user are looked up by the value getCookieQ returns after
        // sign-in, and the seeded map is keyed by the entry's sync_id.
        String user = UserCenterManager.Companion.getCookieQ();
        Map<String, JSONObject> kept = server.favorites.of(user);
        kept.put("pc-1", new JSONObject().put("sync_id", "pc-1").put("type", 0).put("title", "From the PC")
                .put("url", "http://pc.example.org").put("time", 1L));
        bookmark("Phone site", "phone.example.org", 0);

        // Built directly, without the launcher's menu intent.
        FavoritesAndHistoryActivity activity = Robolectric.buildActivity(FavoritesAndHistoryActivity.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.a08);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zi).getVisibility());
        activity.findViewById(R.id.zi).performClick();
        waitFor(() -> row(list, "From the PC") != null);
        // Two server entries mean the local bookmark was uploaded next to the seeded one, and the
        // local row must still show.
        assertTrue(kept.size() == 2);
        assertTrue(row(list, "Phone site") != null);
        // The stored last_sync_time must be two digits, a dash, two digits, a space, then a
        // two-digit hour and minute joined by a colon.
        assertTrue(AppSettings.BrowserSettings.prefs().getString("last_sync_time", "").matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
}
