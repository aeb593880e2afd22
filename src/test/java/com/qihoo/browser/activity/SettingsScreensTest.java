/*
 * Covers the individual settings screens, some reached from the browser menu and some built
 * directly. Each test clicks views by id, idles the looper so posted work runs, and then checks
 * both the value stored in AppSettings and what a newly built screen or the resumed browser shows.
 * Tests that need the network point service_url at a LocalServer. Tests that need background work
 * poll with Waits.waitFor, which fails on timeout. Push delivery and notifications are observed
 * through the application's and NotificationManager's shadows.
 */
package com.qihoo.browser.activity;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.HomeRootView;
import com.qihoo.browser.ImageLoadConfig;
import com.qihoo.browser.coffer.ListPreference;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.stubserver.LocalServer;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Idling after the click runs whatever the handler posted, such as showing a dialog or saving
     * a value.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms with R.id.tk when it is present and shown, and otherwise with R.id.tm, because
     * dialogs use one layout or the other.
     */
    private static void clickPositive(Dialog dialog) {
        View h = dialog.findViewById(R.id.tk);
        (h != null && h.isShown() ? h : dialog.findViewById(R.id.tm)).performClick();
        ShadowLooper.idleMainLooper();
    }


    /** Opens the launcher's menu entry labelled textRes; returns the screen it starts. */
    private static Intent fromMenu(int textRes) {
        // The launcher is only a source of the started intent and is never resumed again.
        BrowserActivity launcher = start(BrowserActivity.class);
        com.qihoo.browser.MenuTaps.tap(launcher, textRes);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void rotationFromTheMenuTicksOneChoiceStoresItAndLocksTheScreen() {
        Intent intent = fromMenu(R.string.abt);
        SettingRotateScreenActivity rotate = Robolectric.buildActivity(SettingRotateScreenActivity.class, intent).setup().get();
        // R.id.b3_ stores mode 2 and R.id.b39 stores mode 1, which also locks the screen to
        // portrait, and only the last choice stays selected.
        click(rotate, R.id.b3_);
        assertEquals(2, AppSettings.BrowserSettings.getScreenOrientationMode());
        assertTrue(rotate.findViewById(R.id.b3_).isSelected());
        assertFalse(rotate.findViewById(R.id.b39).isSelected());
        click(rotate, R.id.b39);
        assertEquals(1, AppSettings.BrowserSettings.getScreenOrientationMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, rotate.getRequestedOrientation());
        // A newly built screen shows the stored choice, so the selection is read back from storage
        // and not kept in the view.
        assertTrue(start(SettingRotateScreenActivity.class).findViewById(R.id.b39).isSelected());
    }

    @Test
    public void theBrowserTurnsAsTheRotationChoiceSays() {
        // The browser starts locked to portrait, and it is paused and stopped while settings are
        // open, as when the user leaves it.
        ActivityController<BrowserActivity> launcher = Robolectric.buildActivity(BrowserActivity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.get().getRequestedOrientation());
        com.qihoo.browser.MenuTaps.tap(launcher.get(), R.string.abt);
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        launcher.pause().stop();
        SettingRotateScreenActivity rotate = Robolectric.buildActivity(SettingRotateScreenActivity.class, intent).setup().get();
        click(rotate, R.id.b3_);
        click(rotate, R.id.gl);
        // The orientation is applied again on resume, so after mode 2 and leaving with R.id.gl,
        // the browser becomes UNSPECIFIED.
        launcher.restart().start().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, launcher.get().getRequestedOrientation());

        com.qihoo.browser.MenuTaps.tap(launcher.get(), R.string.c3);
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup().get();
        click(hub, R.id.b5y);
        launcher.pause().stop();
        SettingMainPageActivity main = Robolectric.buildActivity(SettingMainPageActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        click(main, com.qihoo.browser.ViewIds.setting_rotation_screen);
        launcher.restart().start().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.get().getRequestedOrientation());
    }

    @Test
    public void pullAliveFromTheMenuStoresItsSwitch() {
        Intent intent = fromMenu(R.string.ev);
        PullAliveSettingActivity screen = Robolectric.buildActivity(PullAliveSettingActivity.class, intent).setup().get();
        // One click on R.id.i0 stores the pull-alive switch as disabled, and a new screen shows it
        // selected.
        click(screen, R.id.i0);
        assertTrue(AppSettings.BrowserSettings.isPullAliveDisabled());
        assertTrue(start(PullAliveSettingActivity.class).findViewById(R.id.i0).isSelected());
    }

    @Test
    public void webBrowsingUserAgentRestoreTabsAndPageTurning() {
        SettingWebBrowserActivity web = start(SettingWebBrowserActivity.class);
        // the screen's title names it; its text-size row's dialog takes the text-size title
        assertEquals(web.getString(R.string.acm), ((TextView) web.findViewById(R.id.title)).getText().toString());
        click(web, R.id.b7k);
        assertEquals(web.getString(R.string.acv), ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        assertNotEquals(web.getString(R.string.acm), web.getString(R.string.acv));
        dialog().dismiss();
        click(web, R.id.b7l);
        // Choosing R.id.ua_pc stores string a6h as the user agent and shows string aca in the row
        // summary.
        dialog().findViewById(R.id.ua_pc).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(web.getString(R.string.a6h), AppSettings.BrowserSettings.getUserAgent());
        assertEquals(web.getString(R.string.aca), ((ListPreference) web.findViewById(R.id.b7l)).getSummary().toString());
        click(web, R.id.b7m);
        // R.id.strategy_close stores restore strategy 0.
        dialog().findViewById(R.id.strategy_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AppSettings.BrowserSettings.getRestoreTabStrategy());
        assertEquals("关闭", ((ListPreference) web.findViewById(R.id.b7m)).getSummary().toString());
        click(web, R.id.a0z);
        assertEquals(SettingFlipModeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // The flip mode screen is built directly, and R.id.a13 turns sliding forward and back off.
        SettingFlipModeActivity flip = start(SettingFlipModeActivity.class);
        click(flip, R.id.a13);
        assertFalse(AppSettings.BrowserSettings.isSlidingScreenForwardAndBackEnabled());
    }

    @Test
    public void homepageModeIsSavedOnFinishAndAWebHomeWithoutUrlIsRefused() {
        SettingMainPageActivity page = start(SettingMainPageActivity.class);
        // R.id.b6b selects GridSiteVertical, but the mode is saved only when finish() runs, and
        // the result is RESULT_OK.
        click(page, R.id.b6b);
        page.finish();
        assertTrue(page.isFinishing());
        assertEquals(ImageLoadConfig.HomepageMode.GridSiteVertical, AppSettings.BrowserSettings.getHomepageMode());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Web home with no URL stored: finish() is refused, the screen stays open, and a toast
        // explains why.
        AppSettings.BrowserSettings.setHomepageMode(ImageLoadConfig.HomepageMode.WebHome, false);
        SettingMainPageActivity refused = start(SettingMainPageActivity.class);
        refused.finish();
        assertFalse(refused.isFinishing());
        assertEquals("设置失败，网址不能为空", ShadowToast.getTextOfLatestToast());

        click(refused, R.id.b6h);
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.edit_title)).setText("example.com");
        clickPositive(edit);
        assertEquals("http://example.com", AppSettings.BrowserSettings.getWebHomeUrl());
        refused.finish();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void messagesNoDisturbShowsItsTimesClosingPushStopsThePushChannelAndOpeningItLetsRemindersThrough() {
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class, fromMenu(R.string.c3)).setup().get();
        click(hub, R.id.b72);
        SettingMessageActivity msg = Robolectric.buildActivity(SettingMessageActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // The no-disturb time layout is hidden until R.id.b6v turns no-disturb on.
        assertEquals(View.GONE, msg.findViewById(R.id.setting_message_not_disturb_layout).getVisibility());
        click(msg, R.id.b6v);
        assertTrue(AppSettings.BrowserSettings.isPushMsgNoDisturb());
        assertEquals(View.VISIBLE, msg.findViewById(R.id.setting_message_not_disturb_layout).getVisibility());
        click(msg, R.id.b6x);
        // The push flag is already off before the dialog is confirmed, and confirming writes
        // push_alive_stopped.
        assertFalse(AppSettings.BrowserSettings.isOpenPush());
        clickPositive(dialog());
        assertTrue(msg.getSharedPreferences("push_alive", Context.MODE_PRIVATE).getBoolean("push_alive_stopped", false));
        // With push off, a delivered message starts no activity, and with push back on, the same
        // kind of message opens RemindNewsActivity.
        com.qihoo.push.PushClient.deliver("{\"type\":\"in_text\",\"title\":\"Off\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(msg, R.id.b6x);
        assertTrue(AppSettings.BrowserSettings.isOpenPush());
        assertFalse(msg.getSharedPreferences("push_alive", Context.MODE_PRIVATE).getBoolean("push_alive_stopped", true));
        com.qihoo.push.PushClient.deliver("{\"type\":\"in_text\",\"title\":\"On\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(com.qihoo.browser.pullalive.RemindNewsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoPlayerChoiceIsStoredAndOnlyTheOwnPlayerKeepsItsOptions() {
        SettingVideoPlayActivity video = start(SettingVideoPlayActivity.class);
        click(video, R.id.b7e);
        // The dialog's options are found by tag, and the Integer 1 tag picks player type 1.
        dialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppSettings.BrowserSettings.getVideoPlayerType());
        // With type 1 stored, a newly built screen disables the R.id.b7g option.
        assertFalse(start(SettingVideoPlayActivity.class).findViewById(R.id.b7g).isEnabled());
    }

    @Test
    public void adFilterStatisticsClearAndStrongRulesFetchedWhenTheScreenCloses() throws Exception {
        // The stored day is set to today in yyyyMMdd so that the stored today count of 3 is shown
        // for the current day.
        String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        AppSettings.BrowserSettings.edit().putLong("ad_statistics_count", 7).putInt("adblock_today_count", 3)
                .putString("adblock_today_day", today).commit();
        LocalServer server = new LocalServer(RuntimeEnvironment.getApplication());
        File rules = Files.createTempDirectory("rules").toFile();
        Files.write(new File(rules, "easylist.txt").toPath(), "##.ad-banner\n".getBytes());
        server.adFilterDir = rules;
        AppSettings.BrowserSettings.edit().putString("service_url", server.getUrl()).commit();
        try {
            ActivityController<SettingAdFilterInstallActivity> controller =
                    Robolectric.buildActivity(SettingAdFilterInstallActivity.class).setup();
            SettingAdFilterInstallActivity ad = controller.get();
            assertEquals("3", ((TextView) ad.findViewById(R.id.ad_statistics_today_num)).getText().toString());
            assertEquals("7", ((TextView) ad.findViewById(R.id.ad_statistics_all_num)).getText().toString());
            assertEquals(ad.getString(R.string.b1), ((TextView) ad.findViewById(R.id.a5a)).getText().toString());
            click(ad, R.id.a5a);
            // Confirming the clear dialog resets the all-time count from 7 to 0.
            clickPositive(dialog());
            assertEquals("0", ((TextView) ad.findViewById(R.id.ad_statistics_all_num)).getText().toString());

            // Gives background work started with the screen time to finish before the strong
            // filter is clicked.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            // The click turns user ad blocking off at once, and destroying the screen starts the
            // rules download that turns it back on once easylist.txt is saved.
            click(ad, R.id.strong_filter);
            assertFalse(AppSettings.BrowserSettings.isUserAdBlockEnabled());
            controller.pause().stop().destroy();
            File saved = new File(ad.getFilesDir(), "adfilter/easylist.txt");
            // Polls up to 30 s and fails if the rules file never appears.
            waitFor(saved::isFile);
            assertTrue(AppSettings.BrowserSettings.isUserAdBlockEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void extendedNotificationToolAndPowerProtectReminders() {
        SettingExtendFunctionActivity ext = start(SettingExtendFunctionActivity.class);
        NotificationManager nm = (NotificationManager) ext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning the hot notification on posts exactly one notification, and turning it off
        // cancels it.
        click(ext, R.id.b65);
        assertTrue(AppSettings.BrowserSettings.isHotNotificationShown());
        assertEquals(1, shadowOf(nm).size());
        click(ext, R.id.b65);
        assertEquals(0, shadowOf(nm).size());
        click(ext, R.id.hu);
        assertEquals(SettingPowerProtectActivity.class.getName(), shadowOf(ext).getNextStartedActivity().getComponent().getClassName());

        SettingPowerProtectActivity power = start(SettingPowerProtectActivity.class);
        // R.id.hy stays disabled until the charging screen switch R.id.hv is turned on.
        assertFalse(power.findViewById(R.id.hy).isEnabled());
        click(power, R.id.hv);
        assertTrue(AppSettings.BrowserSettings.isChargingScreenEnabled());
        assertTrue(power.findViewById(R.id.hy).isEnabled());
    }

    @Test
    public void privacySwitchesStoreAdsAndContent() {
        PrivacySettingActivity privacy = start(PrivacySettingActivity.class);
        // One click on each switch turns ads and news off, so both are expected to start enabled.
        click(privacy, R.id.am);
        click(privacy, R.id.ao);
        assertFalse(AppSettings.BrowserSettings.isAdEnabled());
        assertFalse(AppSettings.BrowserSettings.isNewsEnabled());
    }
}
