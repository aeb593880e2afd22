/*
 * Robolectric tests that drive the browser's dialogs and popups as a user would. Each test builds
 * a BrowserActivity through launcher and opens a dialog, either directly or through openMenu. It
 * then clicks views by resource id and checks the listener callbacks, the saved AppSettings values
 * and the page's WebView. Several checks come after ShadowLooper.idleMainLooper, because a click's
 * effect on the page is posted to the main looper rather than applied at once.
 */
package com.qihoo.browser.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.HomeRootView;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    private BrowserActivity launcher(String url) {
        // With a url, the intent carries BrowserActivity.ACTION_SHORTCUT and the parsed address as
        // data, so the activity starts on that page; null gives an empty intent and the default
        // start.
        Intent intent = url == null ? new Intent() : new Intent(BrowserActivity.ACTION_SHORTCUT, Uri.parse(url));
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /** Opens the launcher menu's entry with the given label, as a user tapping it. */
    private Dialog openMenu(BrowserActivity activity, int textRes) {
        // The opened dialog is read back as the most recently created dialog, so callers cast it
        // to the type they expect; if the tap opened none, this returns whatever dialog was
        // created last, or null.
        com.qihoo.browser.MenuTaps.tap(activity, textRes);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void customDialogAskContentReportsTheCheckAndButtons() {
        BrowserActivity activity = launcher(null);
        CustomDialog dialog = new CustomDialog(activity);
        // Index 0 records that onConfirm ran and index 1 the checked flag it passed; an array is
        // used because the anonymous listener can only capture effectively final locals.
        boolean[] confirmed = new boolean[2];
        // The option starts unchecked (the false argument), and the listener receives the option's
        // state at confirm time.
        dialog.setAskContent("清除记录", "同时清除缓存", false, null, new CustomDialog.AskListener() {
            @Override public void onCancel(CustomDialog d) { }
            @Override public void onConfirm(CustomDialog d, boolean checked) { confirmed[0] = true; confirmed[1] = checked; }
        });
        dialog.show();
        // The first click flips the unchecked option, which is why checked must arrive as true;
        // the second confirms, and the dialog has to dismiss itself.
        dialog.findViewById(R.id.ut).performClick();
        dialog.findViewById(R.id.tk).performClick();
        assertTrue(confirmed[0]);
        assertTrue(confirmed[1]);
        assertFalse(dialog.isShowing());

        List<Integer> clicks = new ArrayList<>();
        // showDialog returns the shown CustomDialog and reports button presses with the
        // DialogInterface button constant, so clicking hq must deliver BUTTON_NEGATIVE and close
        // the dialog.
        CustomDialog message = DialogUtil.showDialog(activity, 2, R.string.a3y, "删除?", (d, which) -> clicks.add(which));
        message.findViewById(R.id.hq).performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
        assertFalse(message.isShowing());
    }

    @Test
    public void optionPopupTapReportsValueAndTagThenCloses() {
        BrowserActivity activity = launcher(null);
        OptionPopup popup = new OptionPopup(activity);
        // addOption and addItem each add a row with a label and a value; the listener later
        // receives a row's value together with the tag set by setTag.
        popup.addOption(R.string.a3y, 10003);
        popup.addItem(R.string.dz, 10004);
        popup.setTag("video-1");
        List<Object> got = new ArrayList<>();
        popup.setOnOptionClickListener((value, tag) -> { got.add(value); got.add(tag); });
        // A y of 100000 lies far past any screen height, which forces the near-bottom placement
        // checked below.
        popup.showAt(40, 100000);
        assertTrue(popup.isShowing());
        // shown near the bottom: moved up by its whole height, so it ends above the bottom bar
        ShadowLooper.idleMainLooper();
        View content = popup.getContentView();
        // The content's root view is the popup window itself, whose WindowManager.LayoutParams.y
        // is its top on screen.
        int top = ((android.view.WindowManager.LayoutParams) content.getRootView().getLayoutParams()).y;
        assertEquals(com.qihoo.browser.util.CommonUtils.getScreenHeight(activity) - com.qihoo.browser.browser.BrowserView.bottomBarHeight,
                top + content.getHeight());
        ListView list = popup.getContentView().findViewById(R.id.ab9);
        // Row 1 is the one added with addItem. Its click reaches the listener at once, but the
        // popup closes only after a short delay, hence the 60 ms idle before checking isShowing.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(10004, got.get(0));
        assertEquals("video-1", got.get(1));
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(popup.isShowing());
    }

    @Test
    public void singleCheckDialogTicksTheTappedRowAndTellsTheCaller() {
        BrowserActivity activity = launcher(null);
        SingleCheckDialog dialog = new SingleCheckDialog(activity);
        dialog.addItems(java.util.Arrays.asList("系统播放器", "浏览器播放器"));
        int[] picked = {-1};
        dialog.setOnItemClickListener((d, v, position) -> picked[0] = position);
        dialog.show();
        // Rows are the children of the first child of the custom container, in addItems order, so
        // child 1 is the second label.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        rows.getChildAt(1).performClick();
        assertEquals(1, picked[0]);
        // Selection is exclusive: ticking row 1 must leave row 0 unselected.
        assertTrue(rows.getChildAt(1).isSelected());
        assertFalse(rows.getChildAt(0).isSelected());
    }

    @Test
    public void loadingDialogIsOneAppWideSpinner() {
        BrowserActivity activity = launcher(null);
        // A second showDialog reuses the first dialog rather than creating another, so the latest
        // dialog stays the same object; a single dismissDialog then closes it even after two show
        // calls.
        LoadingDialogHelper.showDialog(activity, true, null);
        Dialog first = ShadowDialog.getLatestDialog();
        LoadingDialogHelper.showDialog(activity, true, null);
        assertSame(first, ShadowDialog.getLatestDialog());
        assertTrue(first.isShowing());
        LoadingDialogHelper.dismissDialog();
        assertFalse(first.isShowing());
    }

    @Test
    public void menuUserAgentDialogGivesThePagesTheChosenAgent() {
        BrowserActivity activity = launcher(null);
        android.webkit.WebSettings page = activity.getHomeRootView().getWebView().getSettings();
        // The starting agent is kept so the later mobile choice can be shown to restore it
        // exactly.
        String phone = page.getUserAgentString();
        MenuUADialog dialog = (MenuUADialog) openMenu(activity, R.string.w3);
        // Choosing the pc row and confirming with tk stores the a6h string as the agent setting
        // and closes the dialog.
        dialog.findViewById(R.id.dialog_ua_pc).performClick();
        dialog.findViewById(R.id.tk).performClick();
        assertEquals(activity.getString(R.string.a6h), AppSettings.BrowserSettings.getUserAgent());
        assertFalse(dialog.isShowing());
        // The new agent reaches the WebView settings only after the main looper runs, so the agent
        // string is checked after idling.
        ShadowLooper.idleMainLooper();
        assertTrue(page.getUserAgentString().contains("Windows NT"));

        dialog = (MenuUADialog) openMenu(activity, R.string.w3);
        dialog.findViewById(R.id.dialog_ua_mobile).performClick();
        dialog.findViewById(R.id.tk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(phone, page.getUserAgentString());

        // no saved agent: the dialog's last row opens the user agent screen, where one is saved
        dialog = (MenuUADialog) openMenu(activity, R.string.w3);
        ViewGroup options = dialog.findViewById(R.id.radio_group);
        // The last child of radio_group is the saved-agent row. With nothing saved, it starts
        // SettingUserUAActivity instead of selecting, and the test builds that activity from the
        // started intent.
        options.getChildAt(options.getChildCount() - 1).performClick();
        Activity screen = Robolectric.buildActivity(com.qihoo.browser.activity.SettingUserUAActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The form is the first child of the content root: child 0 is the agent text field, and
        // child 1 the button that saves it.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) form.getChildAt(0)).setText("Agent/2.0 (saved)");
        form.getChildAt(1).performClick();
        dialog = (MenuUADialog) openMenu(activity, R.string.w3);
        options = dialog.findViewById(R.id.radio_group);
        // With an agent now saved, the same last row selects it. Confirming stores a6k as the
        // setting and applies the saved text itself as the page's agent.
        options.getChildAt(options.getChildCount() - 1).performClick();
        dialog.findViewById(R.id.tk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.a6k), AppSettings.BrowserSettings.getUserAgent());
        assertEquals("Agent/2.0 (saved)", page.getUserAgentString());
    }

    @Test
    public void menuWebColorDialogColoursThePages() {
        BrowserActivity activity = launcher(null);
        android.webkit.WebView page = activity.getHomeRootView().getWebView();
        Dialog dialog = openMenu(activity, R.string.menu_web_color);
        // The colour grid is found by type, searching the dialog's decor view with findGrid.
        GridView grid = findGrid(dialog.getWindow().getDecorView());
        // Item 9 is clicked with a null view; the page background and the injected style script
        // change only once the main looper runs.
        grid.performItemClick(null, 9, 9);
        ShadowLooper.idleMainLooper();
        assertEquals(-13156543, shadowOf(page).getBackgroundColor());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("background-color:#373f41 !important;color:#a8b9be"));
        grid.performItemClick(null, 2, 2);
        // Choosing item 2 stores its background colour and its text colour in the settings at
        // once, before any idle, while the WebView background follows only after idling.
        assertEquals(-528161, AppSettings.BrowserSettings.getColorSchemeIndex());
        assertEquals(-13421773, AppSettings.BrowserSettings.prefs().getInt("web_text_color", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(-528161, shadowOf(page).getBackgroundColor());

        // a page opened later in a new launcher gets the colours once it has loaded
        HomeRootView root = launcher(null).getHomeRootView();
        root.getNewUrlBar().open("example.org/a");
        // Opening a url injects nothing yet. The style script runs from onPageFinished, which the
        // test calls through the shadow's WebViewClient, and it carries the item 2 colours chosen
        // above.
        assertNull(shadowOf(root.getWebView()).getLastEvaluatedJavascript());
        shadowOf(root.getWebView()).getWebViewClient().onPageFinished(root.getWebView(), "http://example.org/a");
        assertTrue(shadowOf(root.getWebView()).getLastEvaluatedJavascript().contains("background-color:#f7f0df !important;color:#333333"));
    }

    /**
     * Depth-first search in child index order, returning the first GridView met, or null when the
     * tree holds none.
     */
    private static GridView findGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    @Test
    public void addToHomeScreenPinsAShortcutToTheCurrentPage() {
        BrowserActivity activity = launcher("https://example.org/news");
        // The dialog acts on the page the launcher started on. Confirming pins one shortcut whose
        // intent data is that address, and also saves the address in the settings, keyed by the
        // address itself.
        AddToHomeScreenDialog dialog = (AddToHomeScreenDialog) openMenu(activity, R.string.v_);
        dialog.findViewById(R.id.tk).performClick();
        ShortcutManager sm = activity.getSystemService(ShortcutManager.class);
        assertEquals(1, sm.getPinnedShortcuts().size());
        assertEquals("https://example.org/news", sm.getPinnedShortcuts().get(0).getIntent().getDataString());
        assertEquals("https://example.org/news", AppSettings.BrowserSettings.prefs().getString("https://example.org/news", null));
    }

    @Test
    public void urlBarLongPressCopiesTheAddress() {
        BrowserActivity activity = launcher("https://example.org/a");
        // A long press on the url bar input opens an ActionPopup, found as the application's
        // latest popup window; its a3y view copies the current address to the clipboard.
        activity.getHomeRootView().getNewUrlBar().getInput().performLongClick();
        ActionPopup popup = (ActionPopup) shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.a3y).performClick();
        ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
        assertEquals("https://example.org/a", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void searchFilterFromTheMenuFiltersSearchesAndIsPreselectedNextTime() {
        BrowserActivity activity = launcher(null);
        Dialog popup = openMenu(activity, R.string.a_g);
        ((android.widget.RadioGroup) popup.findViewById(R.id.u3)).check(R.id.b0b);
        assertFalse(popup.isShowing());
        assertTrue(activity.getHomeRootView().getTab().getSearchUrl("news").contains("adv_t=w"));
        Dialog again = openMenu(activity, R.string.a_g);
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.b0b)).isChecked());
        // The filter lives in the singleton TabController, so it is cleared here to keep it from
        // reaching later tests in the same process.
        com.qihoo.browser.browser.tab.TabController.getInstance().setSearchFilter(null);
    }

    @Test
    public void searchPopupSavesTheEngineBeforeTellingTheCaller() {
        BrowserActivity activity = launcher(null);
        Dialog popup = openMenu(activity, R.string.ajs);
        // Clicking wj selects engine 1002 and closes the popup; the tab's search urls then start
        // with that engine's address.
        popup.findViewById(R.id.wj).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1002, activity.getHomeRootView().getTab().getSearchEngine());
        assertTrue(activity.getHomeRootView().getTab().getSearchUrl("x").startsWith("https://www.baidu.com/"));

        int[] seen = {0};
        // The callback reads the engine from AppSettings rather than from its argument, so seen
        // holds 1004 only if the popup saved the choice before calling back.
        SearchPopup settingsPopup = new SearchPopup(activity, engine -> seen[0] = AppSettings.BrowserSettings.getSearchEngine());
        settingsPopup.show();
        settingsPopup.findViewById(R.id.wk).performClick();
        assertEquals(1004, seen[0]);
        // getEngineName maps an engine number to its display string; 1006 gives the custom
        // engine's name.
        assertEquals(activity.getString(R.string.aa0), SearchPopup.SearchEngineNames.getEngineName(activity, seen[0]));
        assertEquals(activity.getString(R.string.custom_search_engine_name), SearchPopup.SearchEngineNames.getEngineName(activity, 1006));
    }
}
