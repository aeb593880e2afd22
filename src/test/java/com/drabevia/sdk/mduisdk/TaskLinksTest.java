package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.drabevia.sdk.mduisdk.shouguan.MdJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskLinksTest {
    @Test
    public void moduleCommandsOpenPagesFinishAndGoBack() {
        TaskHost host = new TaskHost("13");
        // pageUrl comes last and keeps its own ?a=1&b=2 whole, so the &b=2 is not split off as
        // another parameter. The percent-encoded title decodes to 活动.
        assertTrue(host.link("mdtec://jumpNewPage?title=%E6%B4%BB%E5%8A%A8&flag=1&pageUrl=http://h/detail?a=1&b=2"));
        Intent page = host.nextStarted();
        assertEquals(AsoWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h/detail?a=1&b=2", page.getStringExtra(Constants.EXTRA_URL));
        assertEquals("活动", page.getStringExtra(Constants.EXTRA_TITLE));
        assertEquals("1", page.getStringExtra(Constants.EXTRA_FLAG));

        // With the shadow reporting history, onBackHome must call goBack exactly once.
        shadowOf(host.web()).setCanGoBack(true);
        assertTrue(host.link("mdtec://onBackHome"));
        assertEquals(1, shadowOf(host.web()).getGoBackInvocations());
        // finishPage finishes the host activity itself.
        assertTrue(host.link("mdtec://finishPage"));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void detailPageCloseLoadsTheListPageAndKeepsTheBridge() {
        TaskHost host = new TaskHost("13");
        // listPageUrl arrives Uri-encoded. The same web view loads it, is not destroyed, and keeps
        // its midong JavaScript bridge.
        assertTrue(host.link("mdtec://newDetailPageClose?listPageUrl=" + Uri.encode("http://h/list?p=2")));
        assertEquals("http://h/list?p=2", host.web().getUrl());
        assertFalse(shadowOf(host.web()).wasDestroyCalled());
        assertTrue(shadowOf(host.web()).getJavascriptInterface("midong") instanceof MdJavaScriptInterface);
    }

    @Test
    public void miniProgramGoesThroughTheChatApp() {
        TaskHost host = new TaskHost("13");
        // No activity handles weixin: links yet, so the command only shows the toast asking to
        // install the chat app.
        assertTrue(host.link("mdtec://openMiniProgram?userName=gh_1&path=pages/index"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        ComponentName chat = new ComponentName("com.tencent.mm", "com.tencent.mm.Entry");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(chat, filter);
        assertTrue(host.link("mdtec://openMiniProgram?userName=gh_1&path=pages/index"));
        assertEquals("weixin://dl/business/?appid=gh_1&path=pages%2Findex",
                shadowOf(host.activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void outsideLinksOpenOnceAndWebLinksLoadInPlace() {
        TaskHost host = new TaskHost("13");
        // An mqqapi link starts exactly one activity; the second nextStarted is null.
        assertTrue(host.link("mqqapi://microapp/open?url=abc"));
        assertEquals("mqqapi://microapp/open?url=abc", host.nextStarted().getDataString());
        assertNull(host.nextStarted());

        // A tbopen link is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue(host.link("tbopen://item?id=1"));
        Intent external = host.nextStarted();
        assertEquals("tbopen://item?id=1", external.getDataString());
        assertTrue((external.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // m.q.qq.com links are claimed and loaded in this web view. example.org returns false, so
        // the web view loads it itself and no activity starts.
        assertTrue(host.link("https://m.q.qq.com/a/x"));
        assertEquals("https://m.q.qq.com/a/x", host.web().getUrl());
        assertFalse(host.link("https://example.org/task"));
        assertNull(host.nextStarted());
    }
}
