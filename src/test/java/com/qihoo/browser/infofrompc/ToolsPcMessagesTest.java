/*
 * Tests messages sent from a pc. A LocalServer stub runs for each test, and its url is stored as
 * service_url before any activity starts, so InfoFromPcActivity fetches from it. open waits for
 * the fetch by sleeping and idling the main looper until two messages are listed.
 */
package com.qihoo.browser.infofrompc;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.qihoo.browser.infofrompc.model.PCMsg;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsPcMessagesTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer(RuntimeEnvironment.getApplication());
        // commit writes the url synchronously, so the activity built next already reads it.
        AppSettings.BrowserSettings.edit().putString("service_url", server.getUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private InfoFromPcActivity open() throws InterruptedException {
        ActivityController<InfoFromPcActivity> controller = Robolectric.buildActivity(InfoFromPcActivity.class).setup();
        // Up to 100 polls of 50 ms, about five seconds. On timeout the activity is returned
        // anyway, so a failed fetch shows up in the assertions rather than as a hang.
        for (int i = 0; i < 100 && controller.get().getMessages().size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return controller.get();
    }

    @Test
    public void messagesFromThePcAreFetchedKeptAndListed() throws Exception {
        server.pcMessages.send("u1", "first from pc");
        server.pcMessages.send("u1", "https://example.org/from-pc");
        InfoFromPcActivity activity = open();
        List<PCMsg> shown = activity.getMessages();
        assertEquals(2, shown.size());
        assertEquals(activity.getString(R.string.pc_info_unread, 2), ((TextView) activity.findViewById(R.id.pc_info_unread)).getText().toString());
        // PcMsgStore keeps the fetched messages. Entry 0 is the second message sent, with id 2, so
        // the list puts the newest first.
        List<PCMsg> kept = new PcMsgStore(activity).list();
        assertEquals(2, kept.size());
        assertEquals("u1", kept.get(0).qid);
        assertEquals("https://example.org/from-pc", kept.get(0).msg);
        assertEquals(Long.valueOf(2), kept.get(0).id);

        // fetched again: nothing new, nothing kept twice
        activity = open();
        assertEquals(2, new PcMsgStore(activity).list().size());
        assertEquals(activity.getString(R.string.pc_info_unread, 0), ((TextView) activity.findViewById(R.id.pc_info_unread)).getText().toString());
    }
}
