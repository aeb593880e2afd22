package com.qihoo.browser;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the browser's tab (HomeRootView) showing the page its intent names, or the start page,
 * and the menu from which the app's other screens are reached.
 */
public class BrowserActivity extends FragmentActivity {
    public static final String ACTION_SHORTCUT = "com.qihoo.browser.action.SHORTCUT2";

    /** The menu's entries: icon, label and the screen it opens. */
    static final List<MenuEntry> MENU = new ArrayList<>();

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
        MENU.add(new MenuEntry(R.drawable.a76, R.string.favorites_root, com.qihoo.browser.activity.FavoritesAndHistoryActivity.class));
        MENU.add(new MenuEntry(R.drawable.a70, R.string.bm, com.qihoo.browser.activity.AddFavoritesActivity.class));
        MENU.add(new MenuEntry(R.drawable.novel_cover_default, R.string.novel_shelf, com.qihoo.browser.browser.novel.NovelShelfActivity.class));
    }

    private HomeRootView mHomeRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeRootView = new HomeRootView(this);
        setContentView(mHomeRootView);
        if (!openIntent(getIntent())) {
            mHomeRootView.loadStartPage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openIntent(intent);
    }

    /** Opens the URL that a shortcut or view intent carries; false when it carries none. */
    private boolean openIntent(Intent intent) {
        if (intent == null) return false;
        String action = intent.getAction();
        Uri data = intent.getData();
        if (data == null || !(ACTION_SHORTCUT.equals(action) || Intent.ACTION_VIEW.equals(action))) return false;
        String url = data.toString();
        if (TextUtils.isEmpty(url)) return false;
        mHomeRootView.loadUrl(url);
        return true;
    }

    public HomeRootView getHomeRootView() {
        return mHomeRootView;
    }

    private BrowserController mBrowserController;

    public BrowserController getBrowserController() {
        if (mBrowserController == null) mBrowserController = new BrowserController(mHomeRootView);
        return mBrowserController;
    }

    /** Shows the menu: one row per screen; a tap opens that screen. */
    public void showMenu() {
        CharSequence[] labels = new CharSequence[MENU.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = getString(MENU.get(i).textRes);
        new AlertDialog.Builder(this)
                .setTitle(R.string.browser_menu)
                .setItems(labels, (dialog, which) -> openMenuEntry(which))
                .show();
    }

    void openMenuEntry(int position) {
        MenuEntry entry = MENU.get(position);
        if (entry.action != null) entry.action.run(this);
        else startActivity(new Intent(this, entry.screen));
    }

    @Override
    public void onBackPressed() {
        if (!mHomeRootView.goBack()) super.onBackPressed();
    }

    // Night mode and the common dialogs reached from the menu: user agent, page colour, add the page to the home screen.
    static {
        MENU.add(new MenuEntry(R.drawable.a7q, R.string.menu_night_mode, a -> com.qihoo.browser.theme.ThemeModeManager.getInstance()
                .setNightMode(!com.qihoo.browser.theme.ThemeModeManager.getInstance().isNightMode())));
        MENU.add(new MenuEntry(R.drawable.a7p, R.string.w3, a -> new com.qihoo.browser.dialog.MenuUADialog(a).show()));
        MENU.add(new MenuEntry(R.drawable.a7p, R.string.menu_web_color, a -> new com.qihoo.browser.dialog.MenuWebColorDialog(a).show()));
        MENU.add(new MenuEntry(R.drawable.a7p, R.string.v_, a -> a.getHomeRootView().showAddToHomeScreen()));
    }
}
