/*
 * Checks the cloud-config list screen against a local stub server whose index names two configs
 * but holds data for only one. The Before method seeds the server and points the service_url
 * setting at it, so the activity's fetches go there, and the After method stops it. Loading runs
 * off the main thread, so the test polls with waitFor. It then checks the list rows, the
 * pretty-printed JSON dialog, and the toast for an entry without data.
 */
package com.qihoo.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qihoo.browser.dialog.CustomDialog;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.stubserver.LocalServer;
import com.truefruit.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsCloudConfigTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer(RuntimeEnvironment.getApplication());
        // The index lists homepage and adblock, but only homepage gets a data entry; that is why
        // tapping the adblock row ends in a toast.
        server.config.configs.put("qihoo_cloud_index_version", "{\"homepage\":3,\"adblock\":5}");
        server.config.configs.put("qihoo_cloud_config_data_homepage", "{\"grid\":[\"a\",\"b\"]}");
        // commit writes the URL synchronously, before the activity is built and reads it.
        AppSettings.BrowserSettings.edit().putString("service_url", server.getUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 100 times at 50 ms each, about five seconds, idling the main looper every round
     * so that posted UI updates run. On timeout it returns quietly and leaves the next assertion
     * to fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static TextView row(RecyclerView list, int position) {
        // Creates and binds a fresh holder instead of reading laid-out children. It uses view type
        // 0 for every row and casts the item view to TextView.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return (TextView) holder.itemView;
    }

    /**
     * Depth-first search that returns the first TextView whose text contains part, or null if
     * there is none.
     */
    private static String textContaining(android.view.View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = textContaining(group.getChildAt(i), part);
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void listsTheConfigsAndShowsOneOrSaysItHasNone() throws Exception {
        CloudConfigListActivity activity = Robolectric.buildActivity(CloudConfigListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.pq);
        // Three rows: the index entry itself plus the two names it lists, in that order.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("index_version", row(list, 0).getText().toString());
        assertEquals("homepage", row(list, 1).getText().toString());

        row(list, 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The stored one-line JSON is expected back re-indented, four spaces per level.
        assertEquals("{\n    \"grid\": [\n        \"a\",\n        \"b\"\n    ]\n}",
                textContaining(dialog.getWindow().getDecorView(), "grid"));

        row(list, 2).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("adblock no config data!!", ShadowToast.getTextOfLatestToast());
    }
}
