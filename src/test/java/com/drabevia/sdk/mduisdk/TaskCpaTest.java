/*
 * Robolectric tests of how the task page's web view handles capItemClick links. With usage access
 * off, a guide activity comes first. An H5 task opens its detail page and is reported to the task
 * server. An apk task is downloaded from that server, its progress is pushed to the page by
 * script, and then the installer is started. Each test gets a fresh page-type-13 host through the
 * field, and the @Before step first clears the click time shared between tests.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.drabevia.sdk.mduisdk.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TaskCpaTest {
    /**
     * JUnit makes a new test instance per test method, so each test builds its own host activity
     * and web view here.
     */
    private final TaskHost host = new TaskHost("13");

    /**
     * Sets, in Robolectric's AppOpsManager shadow, whether this app holds the usage-stats
     * permission for its own uid and package. The first test shows that MODE_IGNORED makes a click
     * open the guide instead of the task.
     */
    private void usageAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) host.activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.activity.getPackageName(), mode);
    }

    @org.junit.Before
    public void noClickBefore() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Puts the static lastClick far in the past so a click from an earlier test cannot make
        // this test's first link look like a repeat. Half of Long.MIN_VALUE keeps a difference
        // such as now minus lastClick within long range, where Long.MIN_VALUE itself would
        // overflow.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.drabevia.sdk.mduisdk.util.AppUtils.class, "lastClick", Long.MIN_VALUE / 2);
    }

    @Test
    public void usageAccessGuideComesFirstTwiceADay() {
        // Usage access is off and overlay drawing is allowed, so only the usage guide stands
        // between the click and the task.
        usageAccess(AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(true);
        String click = "mdtec://capItemClick?id=8&type=H5&download_link=http%3A%2F%2Fh%2Fd&price=0.2&duration=15";
        // Two clicks in a row each start TipActivity2 with float=false. They raise KEY_TIP_COUNT
        // to 1 and then 2.
        for (int i = 1; i <= 2; i++) {
            assertTrue(host.link(click));
            Intent guide = host.nextStarted();
            assertEquals(TipActivity2.class.getName(), guide.getComponent().getClassName());
            assertFalse(guide.getBooleanExtra("float", true));
            assertEquals(i, PrefUtil.getInstance(host.activity).getInt(Constants.KEY_TIP_COUNT));
        }
        // The third click, 2 s later on the shadow clock, goes straight to CpaWebActivity although
        // usage access is still off. The guide stops after two showings.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(host.link(click));
        assertEquals(CpaWebActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void h5TaskOpensItsDetailPageAndIsReported() throws Exception {
        // Without overlay permission, the click starts a second activity after the detail page,
        // carrying float=true.
        ShadowSettings.setCanDrawOverlays(false);
        // from=list is passed through into both server records checked below.
        assertTrue(host.link("mdtec://capItemClick?id=8&from=list&type=H5&download_link=http%3A%2F%2Fh%2Fd&price=0.2&duration=15"));
        Intent detail = host.nextStarted();
        assertTrue(host.nextStarted().getBooleanExtra("float", false));
        assertEquals(CpaWebActivity.class.getName(), detail.getComponent().getClassName());
        // download_link arrives percent-encoded and is decoded into EXTRA_URL. duration becomes
        // taskTime 15 and price becomes taskReward "0.2".
        assertEquals("http://h/d", detail.getStringExtra(Constants.EXTRA_URL));
        assertEquals(15, detail.getIntExtra("taskTime", 0));
        assertEquals("0.2", detail.getStringExtra("taskReward"));
        assertTrue(TipActivity2.isCpaClick);
        // records polls up to about 5 s, because the click and start reports reach the task server
        // asynchronously.
        assertEquals(1, TaskHost.records("id=8&action=click&from=list", 1).size());
        assertEquals(1, TaskHost.records("id=8&action=start&from=list", 1).size());

        // A link with no download_link is still claimed (true) but starts nothing.
        assertTrue(host.link("mdtec://capItemClick?id=9&type=H5"));
        assertNull(host.nextStarted());
    }

    @Test
    public void apkTaskDownloadsWithProgressThenInstalls() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The apk is served by the local task server. Its URL is URL-encoded so its own slashes
        // and colon survive as one query value.
        String apk = TaskHost.server().url() + "/apk/demo.apk";
        assertTrue(host.link("mdtec://capItemClick?id=7&type=apk&isSignType=1&package_name=com.example.demo"
                + "&activities=a1&sign_activities=s1&download_link=" + java.net.URLEncoder.encode(apk, "UTF-8")));
        // The package is stored under KEY_RECORD_PKG as soon as the click is handled, before any
        // download completes.
        assertEquals("com.example.demo", PrefUtil.getInstance(host.activity).getString(Constants.KEY_RECORD_PKG));
        Intent install = null;
        // Polls up to about 5 s (100 × 50 ms), idling the main looper each round so posted
        // download callbacks run, until the installer intent shows up on the application's shadow.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            TaskHost.idle();
            install = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        }
        // The installer receives the whole 20000-byte file, and the last script sent to the page
        // reports progress 100.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(20000, new java.io.File(install.getData().getPath()).length());
        assertEquals("javascript:refreshCpaProgress('com.example.demo',100)", host.lastJs());
        // Because isSignType=1, the callback data carries sign_activities (s1) in place of
        // activities (a1).
        assertEquals("{\"id\":\"7\",\"package_name\":\"com.example.demo\",\"activities\":\"s1\",\"isSignType\":1}",
                CpaManager.getCurrent().getCallbackData());
    }
}
