package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.ad.AdCallbacks;
import com.drabevia.sdk.mduisdk.ad.rewardvideo.GdtRewardVideoManager;
import com.drabevia.sdk.mduisdk.shouguan.MdJavaScriptInterface;
import com.drabevia.sdk.mduisdk.util.PrefUtil;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskBridgeTest {
    private final TaskHost host = new TaskHost("13");
    private final MdJavaScriptInterface bridge = (MdJavaScriptInterface) shadowOf(host.web()).getJavascriptInterface("midong");

    private static void clickAd() {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    private String result(String event, String type) {
        return "javascript:receiveInterstitialResult('" + event + "','" + type + "')";
    }

    @Test
    public void outsideTaskOpensItsPageWithTipAndNotice() {
        bridge.startOutsideTask("http://h/o", "t1", 2, 1, 30, "0.3", 0, "看商品", "tb", 1, "看满30秒", 1, "浏览中");
        Intent intent = host.nextStarted();
        assertEquals("t1", intent.getStringExtra("taskId"));
        assertEquals(30, intent.getIntExtra("time", 0));
        assertTrue(intent.getBooleanExtra("isOutsideTask", false));
        AsoWebViewActivity page = Robolectric.buildActivity(AsoWebViewActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("看商品", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("浏览中", ((TextView) root.getChildAt(1)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertEquals("http://h/o", ((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) root.getChildAt(2)).getView()).getUrl());
    }

    @Test
    public void floatWindowShowsTheRewardAndGuidesToThePermission() {
        ShadowSettings.setCanDrawOverlays(false);
        bridge.showFloatWindow("0.5", "元", "", "com.example.demo");
        Intent guide = host.nextStarted();
        assertEquals(TipActivity2.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("float", false));
        assertEquals(1, PrefUtil.getInstance(host.activity).getInt(Constants.KEY_SHOW_FLOAT_NUM));
        ShadowWindowManagerImpl windows = Shadow.extract(host.activity.getWindowManager());
        TextView window = (TextView) windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("试玩 com.example.demo 得 0.5元", window.getText().toString());
    }

    @Test
    public void interstitialAdsOfEachNetworkReportToThePage() {
        for (String[] ad : new String[][]{{"CSJ", "c1"}, {"YLH", "g1"}, {"YLH", "g1"}, {"KS", "123"}}) {
            bridge.loadInterstitialAd(ad[1], ad[0]);
            TaskHost.idle();
            assertEquals(result("display", ad[0]), host.lastJs());
            clickAd();
            assertEquals(result("click", ad[0]), host.lastJs());
            ShadowDialog.getLatestDialog().dismiss();
            TaskHost.idle();
            assertEquals(result("close", ad[0]), host.lastJs());
        }
        bridge.loadInterstitialAd("", "CSJ");
        assertEquals("javascript:receiveInterstitialResult('load_fail','CSJ','adid == null')", host.lastJs());
        bridge.loadInterstitialAd("ks-1", "KS");
        assertEquals("javascript:receiveInterstitialResult('load_fail','KS','For input string: \"ks-1\"')", host.lastJs());
    }

    @Test
    public void rewardVideoLoadsShowsAndCloses() {
        bridge.loadRewardVideo();
        TaskHost.idle();
        assertEquals("javascript:receiveRewardVideoResult('load','gdt','gdt-reward-1')", host.lastJs());
        bridge.showRewardVideo();
        TaskHost.idle();
        assertEquals("javascript:receiveRewardVideoResult('show','gdt','gdt-reward-1')", host.lastJs());
        ShadowDialog.getLatestDialog().dismiss();
        TaskHost.idle();
        assertEquals("javascript:receiveRewardVideoResult('close','gdt','gdt-reward-1')", host.lastJs());
        bridge.showRewardVideo();
        TaskHost.idle();
        assertEquals("javascript:receiveRewardVideoResult('show','gdt','gdt-reward-1')", host.lastJs());
    }

    @Test
    public void rewardVideoEventsGoOnceToTheLatestCaller() {
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        GdtRewardVideoManager videos = new GdtRewardVideoManager(host.activity);
        videos.loadAd(recorder(first));
        TaskHost.idle();
        videos.show(recorder(second));
        assertEquals(Arrays.asList("onLoad"), first);
        assertEquals(Arrays.asList("onShow"), second);
    }

    private static AdCallbacks.ResultCallback recorder(List<String> events) {
        return (AdCallbacks.ResultCallback) Proxy.newProxyInstance(AdCallbacks.class.getClassLoader(),
                new Class<?>[]{AdCallbacks.ResultCallback.class}, (proxy, method, args) -> events.add(method.getName()));
    }

    @Test
    public void rewardVideoErrorsReachThePageWithoutALoad() {
        ReflectionHelpers.setStaticField(GDTAdSdk.class, "started", false);
        bridge.loadRewardVideo();
        assertEquals("javascript:refreshPage()", host.lastJs());
        TaskHost.idle();
        assertEquals("javascript:receiveRewardVideoResult('error','gdt','gdt-reward-1','2003','sdk not initialized')", host.lastJs());

        PrefUtil.getInstance(host.activity).putString(Constants.KEY_GDT_REWARD_ID, " ");
        new MdJavaScriptInterface(host.activity, host.activity.findViewById(com.truefruit.browser.R.id.webview), null, null).showRewardVideo();
        TaskHost.idle();
        assertEquals("javascript:receiveRewardVideoResult('error','gdt',' ','1','not appid')", host.lastJs());
    }

    @Test
    public void taskResultGoesToThePage() {
        bridge.taskResult(true, "{\"ok\":1}");
        assertEquals("javascript:tb618Result({\"ok\":1})", host.lastJs());
        bridge.taskResult(false, "{\"ok\":0}");
        assertEquals("javascript:tb618Result({\"ok\":0})", host.lastJs());
    }
}
