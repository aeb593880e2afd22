/*
 * Robolectric tests of the host's task page. They cover which URL on the local task server each
 * pageType loads and the warning dialog shown when offline. They also cover the refresh button
 * that reloads on a tap but not on a drag, what a resume pushes to the page by script, and the
 * page-show reports the server receives.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drabevia.sdk.mduisdk.model.TaskData;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class TaskPageTest {
    @Test
    public void pageTypeChoosesThePageOnTheTaskServer() throws Exception {
        // Page type 13 maps to /main, 3 to /task with type=3, and 12 to /extra. Without extras,
        // channel is 100 and isFragment=1 is added; a channel extra of 419 replaces it and drops
        // isFragment.
        String s = TaskHost.server().url();
        assertEquals(s + "/main?channel=100&isFragment=1", new TaskHost("13").web().getUrl());
        assertEquals(s + "/task?channel=100&type=3&isFragment=1", new TaskHost("3").web().getUrl());
        assertEquals(s + "/extra?channel=100&isFragment=1", new TaskHost("12").web().getUrl());
        assertEquals(s + "/extra?channel=419", new TaskHost("12", "channel", "419").web().getUrl());
    }

    @Test
    public void offlineShowsTheWarningInsteadOfThePage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page is never loaded (its URL stays null) and a TipDialog is
        // showing instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        TaskHost host = new TaskHost("13");
        assertNull(host.web().getUrl());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshButtonReloadsOnTapButNotOnDrag() {
        TaskHost host = new TaskHost("13");
        View button = host.activity.findViewById(R.id.iv_refresh);
        long t = SystemClock.uptimeMillis();
        // Down at (10,10) and up at (12,12) counts as a tap and reloads once. The later down, move
        // to (60,60) and up is a drag, so the count stays at 1.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 12, 12, 0));
        assertEquals(1, shadowOf(host.web()).getReloadInvocations());
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 60, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 60, 0));
        assertEquals(1, shadowOf(host.web()).getReloadInvocations());
    }

    @Test
    public void resumeRefreshesThePageAndHandsOverAnInstalledTask() {
        TaskHost host = new TaskHost("13");
        // With no current task, a resume only sends refreshPage().
        host.controller.pause().resume();
        assertEquals("javascript:refreshPage()", host.lastJs());
        TaskData.TaskInfo task = new TaskData.TaskInfo();
        task.setId("7");
        task.setPackageName("com.example.demo");
        // A current task whose package is not installed still only gets refreshPage().
        CpaManager.setCurrent(host.activity, new CpaInfo(task, 0));
        host.controller.pause().resume();
        assertEquals("javascript:refreshPage()", host.lastJs());
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.demo";
        // Once the package is installed, the next resume sends receiveCPASuc with id 7, the
        // package and isSignType 0, and leaves the task not activated.
        shadowOf(host.activity.getPackageManager()).installPackage(info);
        host.controller.pause().resume();
        assertEquals("javascript:receiveCPASuc({\"id\":\"7\",\"package_name\":\"com.example.demo\",\"isSignType\":0})", host.lastJs());
        assertTrue(!CpaManager.getCurrent().isActivated());
    }

    @Test
    public void shownPageIsReportedToTheServer() throws Exception {
        // Page types 2 and 4. Idling 2 s lets delayed reports fire, and records then waits up to 5
        // s for them at the server.
        new TaskHost("2");
        new TaskHost("4");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(TaskHost.records("/pageshow?channel=100&from=fragment", 1).size() >= 1);
        assertTrue(TaskHost.records("/event?channel=100&page=task_page", 1).size() >= 1);
    }
}
