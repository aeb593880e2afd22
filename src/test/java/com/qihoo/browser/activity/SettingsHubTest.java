/*
 * Exercises the settings hub opened from the browser menu. It checks where each row leads,
 * restoring the defaults, bringing the browser back after the start page changes, and the update
 * check against a LocalServer. It also covers the summaries of the search engine and download
 * limit choosers. Navigation is simulated: each started intent is taken from a shadow and the next
 * screen is built by hand. Results are passed back with receiveResult, and stored values are read
 * through AppSettings.
 */
package com.qihoo.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.HomeRootView;
import com.qihoo.browser.coffer.ListPreference;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.util.SystemInfo;
import com.qihoo.stubserver.LocalServer;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    /** Launcher menu → Settings, as a user opens it. */
    private static SettingActivity openHub() {
        // R.string.c3 is the menu label of the Settings entry, and the hub is built from the
        // intent the menu tap started.
        BrowserActivity launcher = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        com.qihoo.browser.MenuTaps.tap(launcher, R.string.c3);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Idling first lets click handlers that post to the looper start their screen, and the result
     * is null if the click started nothing.
     */
    private static Intent clickRow(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Dialogs use either R.id.tk or R.id.tm as the confirm button, so tk is used only when it
     * exists and is visible.
     */
    private static void clickPositive(Dialog dialog) {
        View h = dialog.findViewById(R.id.tk);
        (h != null && h.isShown() ? h : dialog.findViewById(R.id.tm)).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hubRowsOpenTheirScreensFeedbackAndDefaultBrowserFallback() {
        SettingActivity hub = openHub();
        // The arrays are parallel, and rows[i] must open screens[i], so both must stay the same
        // length (10 each).
        int[] rows = {R.id.is, R.id.pe, R.id.b5y, R.id.b6y, R.id.b70, R.id.b71, R.id.b77, R.id.b72, R.id.b74, R.id.b7_};
        Class<?>[] screens = {SettingAdFilterInstallActivity.class, SettingWebBrowserActivity.class, SettingMainPageActivity.class,
                SettingSearchActivity.class, SettingVideoPlayActivity.class, SettingDownloadActivity.class,
                SettingClearTraceActivity.class, SettingMessageActivity.class, SettingExtendFunctionActivity.class,
                SettingAboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), clickRow(hub, rows[i]).getComponent().getClassName());
        }
        Intent feedback = clickRow(hub, R.id.b78);
        assertEquals(SingleTabActivity.class.getName(), feedback.getComponent().getClassName());
        // Only a prefix match, so extra text after the feedback page address still passes.
        assertTrue(feedback.getStringExtra("extra_url").startsWith("https://h5.feedback.example/feedback.html"));
        // R.id.b76 opens the system Settings screen by action, not by a component.
        assertEquals(Settings.ACTION_SETTINGS, clickRow(hub, R.id.b76).getAction());
    }

    @Test
    public void restoreDefaultsAsksThenPutsSettingsBack() {
        // Starting from non-default values makes the reset visible: "pc" goes back to "phone" and
        // 140 goes back to 100.
        AppSettings.BrowserSettings.setUserAgent("pc");
        AppSettings.BrowserSettings.setTextZoom(140);
        SettingActivity hub = openHub();
        clickRow(hub, R.id.b7a);
        clickPositive(ShadowDialog.getLatestDialog());
        assertEquals("phone", AppSettings.BrowserSettings.getUserAgent());
        assertEquals(100, AppSettings.BrowserSettings.getWebTextSize());
        assertEquals(hub.getString(R.string.a9h), ShadowToast.getTextOfLatestToast());
    }

    /** Settings → start page screen: taps a mode's tile (typing the address for a fixed one) and leaves; the browser comes back. */
    private static HomeRootView chooseHomepage(int tile, String address) {
        SettingActivity hub = openHub();
        Intent intent = clickRow(hub, R.id.b5y);
        SettingMainPageActivity page = Robolectric.buildActivity(SettingMainPageActivity.class, intent).setup().get();
        // For the fixed-address tile an edit dialog opens, and its confirmed text becomes the web
        // home.
        page.findViewById(tile).performClick();
        if (address != null) {
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.edit_title)).setText(address);
            clickPositive(edit);
        }
        // Replays the return path: the page's result code is handed to the hub, and the hub's
        // finish starts the browser with FLAG_ACTIVITY_CLEAR_TOP.
        page.finish();
        shadowOf(hub).receiveResult(intent, shadowOf(page).getResultCode(), null);
        hub.finish();
        Intent back = shadowOf(hub).getNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return Robolectric.buildActivity(BrowserActivity.class, back).setup().get().getHomeRootView();
    }

    @Test
    public void homepageChangedBringsTheBrowserBackShowingIt() {
        HomeRootView fixed = chooseHomepage(R.id.b6h, "example.org/home");
        assertEquals("http://example.org/home", shadowOf(fixed.getWebView()).getLastLoadedUrl());
        assertFalse(fixed.isStartPageShown());
        assertFalse(fixed.goBack());

        // The start page mode shows the page through loadDataWithBaseURL, with the
        // browser_start_page string as the data.
        HomeRootView start = chooseHomepage(R.id.b69, null);
        assertTrue(start.isStartPageShown());
        assertEquals(start.getContext().getString(R.string.browser_start_page),
                shadowOf(start.getWebView()).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void checkForUpdateShowsTheUpdateDialogOrUpToDate() throws Exception {
        LocalServer server = new LocalServer(RuntimeEnvironment.getApplication());
        File apk = File.createTempFile("browser", ".apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        server.latestPackage = apk;
        server.latestVersionName = "99.0";
        // A version code one above the installed one makes the server offer an update, and
        // service_url points the app at this server.
        server.latestVersionCode = SystemInfo.getVersionCode() + 1;
        AppSettings.BrowserSettings.edit().putString("service_url", server.getUrl()).commit();
        try {
            SettingActivity hub = openHub();
            clickRow(hub, R.id.b79);
            // Polls at most 200 × 25 ms (about 5 s) without failing, and the assertion after the
            // loop is the real check.
            for (int i = 0; i < 200 && !SlideBaseDialog.isShowing("SettingAbout_updateDialog"); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(SlideBaseDialog.isShowing("SettingAbout_updateDialog"));
            assertTrue(AppSettings.BrowserSettings.isNewVersionAvailable());

            // Same code as installed: no update, so the flag clears and the row summary shows the
            // installed version name.
            server.latestVersionCode = SystemInfo.getVersionCode();
            SettingActivity again = openHub();
            clickRow(again, R.id.b79);
            for (int i = 0; i < 200 && AppSettings.BrowserSettings.isNewVersionAvailable(); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(AppSettings.BrowserSettings.isNewVersionAvailable());
            assertEquals(SystemInfo.getVersionName(), ((ListPreference) again.findViewById(R.id.b79)).getSummary().toString());
        } finally {
            // Stops the server even when an assertion fails, so the next test can start its own.
            server.stop();
        }
    }

    @Test
    public void searchEngineChooserSummaryShowsTheChosenEngine() {
        SettingSearchActivity search = Robolectric.buildActivity(SettingSearchActivity.class).setup().get();
        search.findViewById(R.id.setting_change_engine).performClick();
        // R.id.wj in the chooser dialog selects the engine stored as 1002, and the row summary
        // then shows string a_v.
        ShadowDialog.getLatestDialog().findViewById(R.id.wj).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1002, AppSettings.BrowserSettings.getSearchEngine());
        assertEquals(search.getString(R.string.a_v), ((ListPreference) search.findViewById(R.id.setting_change_engine)).getSummary().toString());
    }

    @Test
    public void downloadSniffLimitAndFolder() {
        SettingDownloadActivity download = Robolectric.buildActivity(SettingDownloadActivity.class).setup().get();
        // One click turns the sniff switch off, so it is expected to start enabled.
        download.findViewById(R.id.setting_sniff).performClick();
        assertFalse(AppSettings.BrowserSettings.isDownloaderSniffEnabled());
        download.findViewById(R.id.setting_download_task_limite).performClick();
        ShadowLooper.idleMainLooper();
        Dialog limit = ShadowDialog.getLatestDialog();
        // The adjuster is found by walking the dialog's view tree by type, and its first child
        // sets the limit to 4.
        android.view.ViewGroup adjuster = (android.view.ViewGroup) ((com.qihoo.browser.coffer.DownloadCountLimitAdjuster)
                findAdjuster(limit.getWindow().getDecorView()));
        adjuster.getChildAt(0).performClick();
        assertEquals(4, AppSettings.BrowserSettings.getDownloadTaskLimit());
        // The summary is read after dismissing and idling, and the test expects the new limit in
        // it.
        limit.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("4个", ((ListPreference) download.findViewById(R.id.setting_download_task_limite)).getSummary().toString());
    }

    /**
     * Depth-first search that returns the first DownloadCountLimitAdjuster found, or null if the
     * tree has none.
     */
    private static View findAdjuster(View view) {
        if (view instanceof com.qihoo.browser.coffer.DownloadCountLimitAdjuster) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findAdjuster(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
