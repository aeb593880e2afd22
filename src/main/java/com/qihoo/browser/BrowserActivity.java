/*
 * Hosts the browser's HomeRootView, routes launch and new intents to it, and offers a dialog menu
 * built from the static MENU list. Three static blocks fill MENU in textual order, so an entry's
 * menu position is its list index: the first block gives positions 0 to 12, the second 13 and 14,
 * and the third 15 to 20. Each entry either names an activity class to start or carries a
 * MenuAction that runs against this activity. The fold-screen flag in AppContext is set before the
 * root view is built and checked again on configuration changes. Back presses go to the root view
 * before the activity finishes.
 */
package com.qihoo.browser;

import android.app.AlertDialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.qihoo.browser.coffer.CommonShadowGridView;
import com.qihoo.browser.util.FoldScreenUtil;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The launcher: the browser's tab (HomeRootView) showing the page its intent names, or the start page,
 * and the menu from which the app's other screens are reached.
 */
public class BrowserActivity extends FragmentActivity {
    /**
     * Besides the standard view action, intents with this action and a data URI open that URI.
     */
    public static final String ACTION_SHORTCUT = "com.qihoo.browser.action.SHORTCUT2";

    /** The menu's entries: icon, label and the screen it opens. */
    static final List<MenuEntry> MENU = new ArrayList<>();

    static {
        MENU.add(new MenuEntry(R.drawable.a_w, R.string.kj, com.qihoo.browser.browser.download.ui.DownloadActivity.class));
        MENU.add(new MenuEntry(R.drawable.a_w, R.string.download_all_files, com.qihoo.browser.browser.download.ui.DownloadChildActivity.class));
        MENU.add(new MenuEntry(R.drawable.a5t, R.string.us, com.qihoo.browser.browser.usercenter.UserCenterActivity.class));
        MENU.add(new MenuEntry(R.drawable.a5u, R.string.aaf, com.qihoo.browser.browser.autofill.ui.AccountManagerActivity.class));
        MENU.add(new MenuEntry(R.drawable.uy, R.string.c3, com.qihoo.browser.activity.SettingActivity.class));
        MENU.add(new MenuEntry(R.drawable.a_s, R.string.su, com.qihoo.browser.browser.download.ui.DownloadImageActivity.class));
        MENU.add(new MenuEntry(R.drawable.aa0, R.string.a_1, com.qihoo.browser.browser.download.ui.SaveWebPagesActivity.class));
        MENU.add(new MenuEntry(R.drawable.a76, R.string.favorites_root, com.qihoo.browser.activity.FavoritesAndHistoryActivity.class));
        MENU.add(new MenuEntry(R.drawable.a70, R.string.bm, com.qihoo.browser.activity.AddFavoritesActivity.class));
        MENU.add(new MenuEntry(R.drawable.novel_cover_default, R.string.novel_shelf, com.qihoo.browser.browser.novel.NovelShelfActivity.class));
        // An action entry: it saves the current tab of TabController instead of opening a screen.
        MENU.add(new MenuEntry(R.drawable.aa0, R.string.download_save_page, a -> com.qihoo.browser.browser.download.ui.SaveWebPagesActivity
                .saveCurrentPage(a, com.qihoo.browser.browser.tab.TabController.getInstance().getCurrentTab())));
        MENU.add(new MenuEntry(android.R.drawable.ic_menu_upload, R.string.pc_info_title, com.qihoo.browser.infofrompc.InfoFromPcActivity.class));
        MENU.add(new MenuEntry(R.drawable.a_x, R.string.wl, com.qihoo.browser.browser.video.VideoActivity.class));
    }

    /**
     * Exactly one of screen and action is set, because each public constructor passes null for the
     * other; openMenuEntry relies on this.
     */
    static class MenuEntry {
        final int iconRes;
        final int textRes;
        final Class<?> screen;
        /** A dialog or other action on this screen, in place of a screen to open. */
        final MenuAction action;

        MenuEntry(int iconRes, int textRes, Class<?> screen) {
            this(iconRes, textRes, screen, null);
        }

        MenuEntry(int iconRes, int textRes, MenuAction action) {
            this(iconRes, textRes, null, action);
        }

        private MenuEntry(int iconRes, int textRes, Class<?> screen, MenuAction action) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.screen = screen;
            this.action = action;
        }
    }

    interface MenuAction {
        void run(BrowserActivity activity);
    }

    static {
        // This block runs after the first static block, so these entries follow it in MENU and
        // take positions 13 and 14.
        MENU.add(new MenuEntry(R.drawable.uy, R.string.abt, com.qihoo.browser.activity.SettingRotateScreenActivity.class));
        MENU.add(new MenuEntry(R.drawable.uy, R.string.ev, com.qihoo.browser.activity.PullAliveSettingActivity.class));
    }

    private HomeRootView mHomeRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before HomeRootView is built, because its constructor lays the bars out
        // from it.
        AppContext.setExpandScreen(FoldScreenUtil.isExpanded(getResources().getConfiguration()));
        mHomeRootView = new HomeRootView(this);
        setContentView(mHomeRootView);
        // When the intent carries no URL to open, the tab shows the start page instead.
        if (!openIntent(getIntent())) {
            mHomeRootView.loadStartPage();
        }
    }

    /** Opening or folding a fold screen lays the bar out again. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean expand = FoldScreenUtil.isExpanded(newConfig);
        // Only a real change lays the bars out again. onExpandScreenChanged also stores the new
        // value, so repeated configuration changes with the same state do nothing.
        if (expand != AppContext.isExpandScreen()) mHomeRootView.getTabPageFlipper().onExpandScreenChanged(expand, true);
    }

    /** Back from adding or editing a grid site, the start page shows the grid as it is now. */
    @Override
    protected void onResume() {
        super.onResume();
        // the rotation choice of the settings screens, also when back from them
        com.qihoo.browser.util.ActivityHelper.updateScreenOrientation(this);
        if (mHomeRootView.isStartPageShown()) mHomeRootView.refreshHomeGrid();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so later getIntent calls see it; an intent
        // without a URL leaves the current page as it is.
        setIntent(intent);
        openIntent(intent);
    }

    /** Opens the URL that a shortcut or view intent carries; false when it carries none. */
    private boolean openIntent(Intent intent) {
        if (intent == null) return false;
        String action = intent.getAction();
        Uri data = intent.getData();
        // Both a data URI and one of the two actions are required; for example, a view intent
        // without data returns false.
        if (data == null || !(ACTION_SHORTCUT.equals(action) || Intent.ACTION_VIEW.equals(action))) return false;
        String url = data.toString();
        if (TextUtils.isEmpty(url)) return false;
        mHomeRootView.loadUrl(url);
        return true;
    }

    public HomeRootView getHomeRootView() {
        return mHomeRootView;
    }

    /** Shows the menu: the grid of the screens (CommonShadowGridView, "icon|label" entries); a tap opens that screen. */
    public void showMenu() {
        String[] entries = new String[MENU.size()];
        // Each grid entry is the two resource ids joined by "|", in MENU order, so a grid position
        // equals its MENU index.
        for (int i = 0; i < entries.length; i++) entries[i] = MENU.get(i).iconRes + "|" + MENU.get(i).textRes;
        CommonShadowGridView grid = new CommonShadowGridView(this);
        grid.setItemDates(entries);
        // Night mode picks the night dialog style; otherwise theme 0 lets Dialog use the default
        // dialog theme.
        Dialog menu = new Dialog(this, com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode()
                ? R.style.AppDialog_Night : 0);
        menu.setTitle(R.string.browser_menu);
        grid.setOnClickBack((id, entry) -> {
            menu.dismiss();
            // the grid names a tap "100_<position>"
            openMenuEntry(Integer.parseInt(id.substring(id.indexOf('_') + 1)));
            return Unit.INSTANCE;
        });
        menu.setContentView(grid);
        menu.show();
    }

    void openMenuEntry(int position) {
        MenuEntry entry = MENU.get(position);
        // An action runs in place; otherwise the entry's activity class is started with a plain
        // explicit intent.
        if (entry.action != null) entry.action.run(this);
        else startActivity(new Intent(this, entry.screen));
    }

    /** The bar's actions that open another area's screen, when that screen is in the app. */
    void openScreenForAction(int action) {
        String screen;
        switch (action) {
            // Only settings and privacy map to a screen; every other code returns without doing
            // anything.
            case HomeRootView.BottomBarManager.ACTION_SETTINGS: screen = "com.qihoo.browser.activity.SettingActivity"; break;
            case HomeRootView.BottomBarManager.ACTION_PRIVACY: screen = "com.qihoo.browser.activity.PrivacySettingActivity"; break;
            default: return;
        }
        Intent intent = new Intent().setClassName(this, screen);
        // The intent is started only if the package manager resolves it, so a class that is not in
        // the app is skipped without an error.
        if (getPackageManager().resolveActivity(intent, 0) != null) startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The root view handles history and the start page first; the activity's default back runs
        // only when the root view declines.
        if (!mHomeRootView.goBack()) super.onBackPressed();
    }

    // Night mode and the common dialogs reached from the menu: user agent, page colour, add the page to the home screen.
    static {
        // This block runs last, so these entries take positions 15 to 20. The first entry toggles
        // night mode against its current value.
        MENU.add(new MenuEntry(R.drawable.a7q, R.string.menu_night_mode, a -> com.qihoo.browser.theme.ThemeModeManager.getInstance()
                .setNightMode(!com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode())));
        MENU.add(new MenuEntry(R.drawable.a7p, R.string.w3, a -> new com.qihoo.browser.dialog.MenuUADialog(a).show()));
        MENU.add(new MenuEntry(R.drawable.a7p, R.string.menu_web_color, a -> new com.qihoo.browser.dialog.MenuWebColorDialog(a).show()));
        MENU.add(new MenuEntry(R.drawable.a7p, R.string.v_, a -> a.getHomeRootView().showAddToHomeScreen()));
        MENU.add(new MenuEntry(R.drawable.a7p, R.string.ajs, a -> new com.qihoo.browser.dialog.SearchPopup(a, null).show()));
        MENU.add(new MenuEntry(R.drawable.a7p, R.string.a_g, a -> {
            com.qihoo.browser.dialog.SearchFilterPopup popup = new com.qihoo.browser.dialog.SearchFilterPopup(a);
            // Popup id 0 clears the filter; any other id picks TimeRange entry id - 1, so id 2
            // gives the second value.
            popup.setOnCheckedListener((id, text) -> com.qihoo.browser.browser.tab.TabController.getInstance().setSearchFilter(
                    id == 0 ? null : com.qihoo.browser.util.SearchTimeUtils.TimeRange.values()[id - 1].toString()));
            popup.show();
        }));
    }

    private BrowserController mBrowserController;

    public BrowserController getBrowserController() {
        // The controller is created on the first call and kept. That call must come after
        // onCreate, which sets mHomeRootView, because the controller holds the view it is given.
        if (mBrowserController == null) mBrowserController = new BrowserController(mHomeRootView);
        return mBrowserController;
    }
}
