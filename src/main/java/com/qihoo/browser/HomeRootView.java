/*
 * Builds the browser screen in code as a vertical stack: the expanded-screen bar, the tag strip,
 * the holder for the folded address bar, a thin progress bar, the content frame and the bottom
 * bar. The content frame keeps one holder per tab followed by the site grid, so the grid draws
 * over every tab. A tab shows the start page when its web view is INVISIBLE and the grid is
 * visible. showPage and loadStartPage switch between the two states, and showTab swaps holders and
 * reads that state back. Bottom bar taps go through BottomBarManager, fold changes go through
 * TabPageFlipper, and theme changes come through a listener that is held while the view is
 * attached.
 */
package com.qihoo.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.browser.activity.FrequentAddDiyActivity;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.browser.autofill.AutofillHelper;
import com.qihoo.browser.browser.speech.SpeechInput;
import com.qihoo.browser.browser.helper.TabWebViewHelper;
import com.qihoo.browser.browser.locationbar.NewUrlBar;
import com.qihoo.browser.browser.locationbar.UrlProgressBar;
import com.qihoo.browser.browser.tab.Tab;
import com.qihoo.browser.browser.tab.TabController;
import com.qihoo.browser.browser.tab.TabWebChromeClient;
import com.qihoo.browser.browser.tab.TabWebViewClient;
import com.qihoo.browser.homepage.foldscreen.ExpandUrlBar;
import com.qihoo.browser.homepage.foldscreen.WebTagsContentLinearLayout;
import com.qihoo.browser.homepage.frequent.FrequentIcons;
import com.qihoo.browser.kantumode.PageImageActions;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.ThemeChangeListener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.UrlUtils;
import com.qihoo.data.model.BookmarkRecord;
import com.qihoo.webkit.WebView;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The browser screen's root: the address bar (inside ExpandUrlBar on an expanded fold screen, on its own
 * otherwise), the tab's web view over the start page's site grid, and the bottom bar.
 */
public class HomeRootView extends LinearLayout {
    private final BrowserActivity mActivity;
    /** The open tabs, each web view in a holder of its own in mContent; mTab is the one shown. */
    private final List<Tab> mTabs = new ArrayList<>();
    private Tab mTab;
    /**
     * Children are the tab holders at indexes 0 to n-1, followed by the grid as the last child;
     * openTab inserts each new holder before the grid to keep this order.
     */
    private final FrameLayout mContent;
    private final ExpandUrlBar mExpandUrlBar;
    private final RelativeLayout mUrlBarHolder;
    private final HorizontalScrollView mTagsStrip;
    private final WebTagsContentLinearLayout mTags;
    private final UrlProgressBar mProgressBar;
    private final GridView mHomeGrid;
    private final LinearLayout mBottomBar;
    /**
     * Matches the adapter rows: a row index below the size is that site, and the row equal to the
     * size is the add cell.
     */
    private final List<BookmarkRecord> mGridSites = new ArrayList<>();
    private final TabPageFlipper mTabPageFlipper = new TabPageFlipper();
    private final BottomBarManager mBottomBarManager = new BottomBarManager();

    public HomeRootView(BrowserActivity activity) {
        super(activity);
        mActivity = activity;
        setOrientation(VERTICAL);
        mExpandUrlBar = new ExpandUrlBar(activity);
        addView(mExpandUrlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // expanded: the tags of the open pages under the bar
        mTagsStrip = new HorizontalScrollView(activity);
        mTags = new WebTagsContentLinearLayout(activity);
        mTags.setId(com.qihoo.browser.R.id.tags_scroll_content);
        // No tab exists yet; showTags sets the real index once the tabs are listed.
        mTags.selectedIndex = 0;
        mTagsStrip.addView(mTags);
        addView(mTagsStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Receives the address bar while the screen is folded, through setSearchBarLayout.
        mUrlBarHolder = new RelativeLayout(activity);
        addView(mUrlBarHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = new UrlProgressBar(activity);
        // Two density-independent pixels high, for example 6 px at a density of 3.0.
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * getResources().getDisplayMetrics().density)));

        mContent = new FrameLayout(activity);
        // mContent must exist before openTab, which adds the first tab's holder to it at index 0;
        // the grid is added afterwards, on top.
        mTab = openTab();
        TabController.getInstance().setCurrentTab(mTab);
        mHomeGrid = new GridView(activity);
        mHomeGrid.setId(R.id.home_grid);
        mHomeGrid.setNumColumns(4);
        mHomeGrid.setGravity(Gravity.CENTER);
        mHomeGrid.setOnItemClickListener((parent, view, position, id) -> openGridSite(position));
        mHomeGrid.setOnItemLongClickListener((parent, view, position, id) -> editGridSite(position));
        mContent.addView(mHomeGrid, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Zero height with weight 1 gives the content all the height the bars leave over.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mBottomBar = new LinearLayout(activity);
        mBottomBar.setGravity(Gravity.CENTER);
        // Each button's tag is its action code, which the listener set in addButton passes to
        // BottomBarManager.
        addButton(mBottomBar, R.string.browser_back, BottomBarManager.ACTION_BACK);
        addButton(mBottomBar, R.string.browser_forward, BottomBarManager.ACTION_FORWARD);
        addButton(mBottomBar, R.string.browser_menu, BottomBarManager.ACTION_MENU);
        addButton(mBottomBar, R.string.account_voice_input, BottomBarManager.ACTION_VOICE);
        addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Publishes the bar's height after every layout change, for BrowserView to read.
        mBottomBar.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> com.qihoo.browser.browser.BrowserView.bottomBarHeight = b - t);
        // Applies the fold state that the activity stored before building this view, without
        // animation.
        mTabPageFlipper.onExpandScreenChanged(AppContext.isExpandScreen(), false);
        getNewUrlBar().getInput().setOnLongClickListener(v -> {
            showUrlActions();
            // Returning true consumes the long press, so the input does not also handle it.
            return true;
        });
    }

    /** While shown, the start page follows the day/night theme: its surface, and the texts of its grid and tags. */
    private final ThemeChangeListener mThemeListener = this::applyTheme;

    private void applyTheme(ThemeModel model) {
        setBackgroundResource(model.isNightMode() ? R.color.i_ : R.color.i9);
        // invalidateViews makes the grid call getView again, which picks its text colour from the
        // current mode; showTags then rebuilds the tags with their colours.
        mHomeGrid.invalidateViews();
        showTags();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while the view is attached; onDetachedFromWindow removes
        // it, so the manager no longer calls this view.
        ThemeModeManager.getInstance().addListener(mThemeListener, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeModeManager.removeListener(mThemeListener);
        super.onDetachedFromWindow();
    }

    /** Opens a further tab under the start page's grid; it shows when showTab is given it. */
    private Tab openTab() {
        // Each tab gets its own clients bound to it, so the callbacks can compare their tab with
        // mTab and touch the bars only for the shown tab.
        Tab tab = Tab.create(mActivity);
        tab.addExtension(new TabWebViewHelper(tab, mActivity));
        WebView webView = tab.getWebView();
        webView.setWebViewClient(new TabWebViewClient(mActivity, tab) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A background tab only un-hides its web view, which marks it as showing a page
                // for showTab and for its tag.
                if (tab == mTab) showPage(url);
                else view.setVisibility(VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every tab refreshes its colours, its autofill and the tag strip; the bar, the
                // progress bar and the expanded bar change only for the shown tab.
                tab.applyWebColors();
                AutofillHelper.onPageFinished(view);
                showTags();
                if (tab != mTab) return;
                mProgressBar.setVisibility(GONE);
                getNewUrlBar().setUrl(url);
                mExpandUrlBar.updateState();
            }
        });
        AutofillHelper.attach(webView);
        webView.setOnLongClickListener(v -> PageImageActions.show(mActivity, webView));
        // Downloads pass the page's current URL along with the download details.
        webView.setDownloadListener((url, userAgent, disposition, mimeType, length) ->
                com.qihoo.browser.browser.download.DownloadManager.getInstance().startDownload(url, userAgent, disposition, mimeType, length, webView.getUrl()));
        webView.setWebChromeClient(new TabWebChromeClient(mActivity, tab) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reported by background tabs is ignored.
                if (tab == mTab) mProgressBar.setProgress(newProgress);
            }
        });
        FrameLayout holder = new FrameLayout(mActivity);
        holder.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Inserting at the old tab count keeps the holders before the grid; for example, children
        // [h0, h1, grid] become [h0, h1, h2, grid]. The tab is added to the list only afterwards,
        // because the insertion index is read from the list's size.
        mContent.addView(holder, mTabs.size(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTabs.add(tab);
        return tab;
    }

    /** Shows the tab: its page, or the grid when it shows the start page (its web view hidden). */
    private void showTab(Tab tab) {
        ((View) mTab.getWebView().getParent()).setVisibility(GONE);
        // The outgoing holder was hidden just before this line, while mTab still named it.
        mTab = tab;
        TabController.getInstance().setCurrentTab(tab);
        ((View) tab.getWebView().getParent()).setVisibility(VISIBLE);
        // A visible web view means the tab shows a page. INVISIBLE marks the start page, whose URL
        // bar stays empty.
        boolean page = tab.getWebView().getVisibility() == VISIBLE;
        mHomeGrid.setVisibility(page ? GONE : VISIBLE);
        getNewUrlBar().setUrl(page ? tab.getUrl() : null);
        // The progress bar stays hidden until the next showPage, even if this tab is still
        // loading.
        mProgressBar.setVisibility(GONE);
        mExpandUrlBar.updateState();
        showTags();
    }

    /** Closes the tab shown and shows the one before it (else the next); the last tab shows the start page. */
    private void closeTab() {
        // The last tab is never removed; it is sent back to the start page instead.
        if (mTabs.size() == 1) {
            loadStartPage();
            return;
        }
        Tab closed = mTab;
        int index = mTabs.indexOf(closed);
        mTabs.remove(index);
        // Shows the tab before the closed one, or the new first tab when the first tab was closed.
        // Closing index 0 of [A, B, C] shows B, and closing index 2 also shows B.
        showTab(mTabs.get(Math.max(0, index - 1)));
        // showTab runs first so that mTab moves off the closed tab before its holder is removed
        // and the tab is destroyed.
        mContent.removeView((View) closed.getWebView().getParent());
        closed.destroy(false);
    }

    private void addButton(LinearLayout bar, int textRes, int action) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setTag(action);
        button.setOnClickListener(v -> mBottomBarManager.actionPerformed((Integer) v.getTag()));
        // Zero width with weight 1 shares the bar evenly between the buttons.
        bar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public NewUrlBar getNewUrlBar() {
        return mExpandUrlBar.getNewUrlBar();
    }

    public ExpandUrlBar getExpandUrlBar() {
        return mExpandUrlBar;
    }

    public Tab getTab() {
        return mTab;
    }

    private void showPage(String url) {
        // Switches from the start page to the web view before any load, so the grid no longer
        // covers the page.
        mHomeGrid.setVisibility(GONE);
        mTab.getWebView().setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        getNewUrlBar().setUrl(url);
    }

    public void loadUrl(String url) {
        showPage(url);
        mTab.loadUrl(url);
        mExpandUrlBar.updateState();
    }

    /** Opens what the user typed: an address as it is, anything else through the chosen search engine. */
    public void loadInput(String input) {
        String text = input == null ? "" : input.trim();
        // Null and whitespace-only input load nothing; for example, "  " trims to empty and the
        // method returns.
        if (TextUtils.isEmpty(text)) return;
        // Addresses are normalized by fixUrl; any other text becomes the tab's search URL.
        loadUrl(UrlUtils.isUrl(text) ? UrlUtils.fixUrl(text) : mTab.getSearchUrl(text));
    }

    /** The start page: the fixed address of home page mode WebHome, else its text under the grid of the user's sites. */
    public void loadStartPage() {
        // The setting is read on every call, so a home page address set in the meantime takes
        // effect on the next start page.
        if (webHomeUrl() != null) {
            loadUrl(webHomeUrl());
            return;
        }
        getNewUrlBar().setUrl(null);
        // The start-page text is loaded into the web view, which is then made INVISIBLE rather
        // than GONE. showTab and showTags read that state as the start page.
        mTab.getWebView().loadDataWithBaseURL(UrlUtils.HOME_PAGE_URL, getContext().getString(R.string.browser_start_page),
                "text/html", "utf-8", null);
        mTab.getWebView().setVisibility(INVISIBLE);
        mProgressBar.setVisibility(GONE);
        refreshHomeGrid();
        mHomeGrid.setVisibility(VISIBLE);
        showTags();
    }

    /** The address set as the home page (mode WebHome), else null. */
    private static String webHomeUrl() {
        String url = AppSettings.BrowserSettings.getWebHomeUrl();
        // Both conditions are needed: mode WebHome with an empty address still gives null, and so
        // the grid.
        return AppSettings.BrowserSettings.getHomepageMode() == ImageLoadConfig.HomepageMode.WebHome && !TextUtils.isEmpty(url) ? url : null;
    }

    /** Reads the grid sites again from their store. */
    public void refreshHomeGrid() {
        mGridSites.clear();
        // The list is cleared and reloaded whole, so sites removed from the store disappear too.
        mGridSites.addAll(FrequentIcons.IconCatalog.loadSites());
        List<String> titles = new ArrayList<>();
        for (BookmarkRecord site : mGridSites) titles.add(site.title);
        // The add cell is appended after the sites; for example, three sites give rows 0 to 2 and
        // put the add cell at row 3.
        titles.add(getContext().getString(R.string.home_grid_add));
        mHomeGrid.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.home_grid_item, android.R.id.text1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = super.getView(position, convertView, parent);
                ((TextView) cell.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(
                        ThemeModeManager.getInstance().isNightMode() ? R.color.ja : R.color.j_));
                ImageView icon = cell.findViewById(R.id.home_grid_icon);
                // Text colour is set on every getView call from the current mode, which is why
                // applyTheme only needs invalidateViews. Rows past the sites pass a null logo.
                FrequentIcons.IconCatalog.showIcon(icon, position < mGridSites.size() ? mGridSites.get(position).logo : null);
                // the "+" cell has no icon
                if (position == mGridSites.size()) icon.setImageDrawable(null);
                return cell;
            }
        });
    }

    /**
     * The expanded screen's strip: a tag per open tab (its title, else its address, or the start page's
     * name), the shown one selected; a tap on a tag shows its tab.
     */
    private void showTags() {
        // The strip is rebuilt from scratch on every call, so the tags always match mTabs in order
        // and count.
        mTags.removeAllViews();
        for (Tab tab : mTabs) {
            TextView tag = new TextView(getContext());
            tag.setSingleLine(true);
            tag.setPadding(24, 12, 24, 12);
            tag.setText(tab.getWebView().getVisibility() != VISIBLE ? getContext().getString(R.string.browser_start_page)
                    : TextUtils.isEmpty(tab.getTitle()) ? tab.getUrl() : tab.getTitle());
            tag.setSelected(tab == mTab);
            tag.setTextColor(getResources().getColorStateList(ThemeModeManager.getInstance().isNightMode() ? R.color.vb : R.color.va));
            tag.setOnClickListener(v -> showTab(tab));
            mTags.addView(tag);
        }
        mTags.selectedIndex = mTabs.indexOf(mTab);
        // The selected index and the line colour are set after the tags are added, and invalidate
        // then redraws the strip.
        mTags.updateLineColor(com.qihoo.browser.theme.ThemeModeManager.getInstance().getCurrentTheme());
        mTags.invalidate();
    }

    public WebTagsContentLinearLayout getTags() {
        return mTags;
    }

    public boolean isStartPageShown() {
        return mHomeGrid.getVisibility() == VISIBLE;
    }

    public List<BookmarkRecord> getGridSites() {
        return mGridSites;
    }

    private void openGridSite(int position) {
        // The position equal to the site count is the add cell, which opens the add screen with no
        // extras.
        if (position < mGridSites.size()) {
            loadUrl(mGridSites.get(position).url);
        } else {
            mActivity.startActivity(new Intent(mActivity, FrequentAddDiyActivity.class));
        }
    }

    private boolean editGridSite(int position) {
        // The add cell returns false, which leaves the long press unconsumed.
        if (position >= mGridSites.size()) return false;
        BookmarkRecord site = mGridSites.get(position);
        Intent intent = new Intent(mActivity, FrequentAddDiyActivity.class);
        // The site's title, id, url and logo go as extras to the same screen that the add cell
        // opens.
        intent.putExtra("title", site.title);
        intent.putExtra("id", site.id);
        intent.putExtra("url", site.url);
        intent.putExtra("logo", site.logo);
        mActivity.startActivity(intent);
        return true;
    }

    /** Offers the current page as a launcher shortcut. */
    public void showAddToHomeScreen() {
        WebView webView = mTab.getWebView();
        String url = webView.getUrl();
        // Nothing is shown when the web view has no URL yet.
        if (android.text.TextUtils.isEmpty(url)) return;
        String title = webView.getTitle();
        // The title falls back to the URL when it is empty, and the favicon is set only when the
        // view has one.
        com.qihoo.browser.dialog.AddToHomeScreenDialog dialog = new com.qihoo.browser.dialog.AddToHomeScreenDialog(
                mActivity, android.text.TextUtils.isEmpty(title) ? url : title, url);
        if (webView.getFavicon() != null) dialog.setIcon(webView.getFavicon());
        dialog.show();
    }

    /** The URL bar's long-press menu: copy the address (row 0), add the page to the home screen (row 1). */
    public void showUrlActions() {
        com.qihoo.browser.dialog.ActionPopup popup = new com.qihoo.browser.dialog.ActionPopup(mActivity);
        popup.hideAll();
        popup.showItem(R.string.copy_url, 0);
        popup.showItem(R.string.v_, 1);
        // The address is captured when the popup opens and is handed back as the tag when a row is
        // chosen.
        popup.setTag(mTab.getWebView().getUrl());
        popup.setListener((type, tag) -> {
            // Selection types match the row numbers given to showItem.
            if (type == 0) {
                android.content.ClipboardManager cm = mActivity.getSystemService(android.content.ClipboardManager.class);
                cm.setPrimaryClip(android.content.ClipData.newPlainText("url", String.valueOf(tag)));
                com.qihoo.browser.util.ToastHelper.getInstance().show(mActivity, R.string.copy_url_done);
            } else if (type == 1) {
                showAddToHomeScreen();
            }
        });
        popup.showNearAnchor(getNewUrlBar(), -1, false);
    }

    public boolean goBack() {
        // Web history comes first. With no history left, a shown page falls back to the start
        // page. Otherwise false hands control back to the activity, for example on the start page
        // or when a home page address is set.
        if (mTab.canGoBack()) {
            mTab.goBack();
        } else if (!isStartPageShown() && webHomeUrl() == null) { // a home page address has no start page under it: back leaves
            loadStartPage();
        } else {
            return false;
        }
        return true;
    }

    public WebView getWebView() { return mTab.getWebView(); }

    public TabPageFlipper getTabPageFlipper() { return mTabPageFlipper; }

    public BottomBarManager getBottomBarManager() { return mBottomBarManager; }

    /** Lays the bar out again when the fold screen is expanded or folded. */
    public class TabPageFlipper {
        public void onExpandScreenChanged(boolean expand, boolean animate) {
            // The value is stored first; BrowserActivity compares against it to skip
            // configurations that have not changed.
            AppContext.setExpandScreen(expand);
            // expanded: the address bar sits in ExpandUrlBar between its buttons, and the bottom bar goes;
            // folded: the address bar stands alone at the top over the bottom bar
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mExpandUrlBar.setSearchBarLayout(expand ? null : mUrlBarHolder, lp);
            mExpandUrlBar.setVisibility(expand ? VISIBLE : GONE);
            mTagsStrip.setVisibility(expand ? VISIBLE : GONE);
            mUrlBarHolder.setVisibility(expand ? GONE : VISIBLE);
            mBottomBar.setVisibility(expand ? GONE : VISIBLE);
            mExpandUrlBar.updateState();
            requestLayout();
        }
    }

    /** Carries out the bar's actions; each bar button's tag is its action code. */
    public class BottomBarManager {
        /**
         * Codes arrive from the bottom bar tags and from other callers; several pairs of codes
         * lead to the same action.
         */
        public static final int ACTION_SETTINGS = 66125825;
        public static final int ACTION_BACK = 66125826;
        public static final int ACTION_MENU = 66125830;
        public static final int ACTION_FORWARD = 65536006;
        public static final int ACTION_NAV_BACK = 65536001;
        public static final int ACTION_NAV_FORWARD = 65536002;
        public static final int ACTION_CLOSE = 65536007;
        public static final int ACTION_SPEECH = 65536016;
        public static final int ACTION_ADD_BOOKMARK = 65536010;
        public static final int ACTION_NEW_TAB = 66125832;
        public static final int ACTION_COLLECT = 66125870;
        public static final int ACTION_PRIVACY = 66125836;
        public static final int ACTION_VOICE = 1;

        public void actionPerformed(int action) {
            switch (action) {
                case ACTION_BACK:
                case ACTION_NAV_BACK:
                    goBack();
                    break;
                case ACTION_FORWARD:
                case ACTION_NAV_FORWARD:
                    // Forward does nothing when the tab has no forward history.
                    if (mTab.canGoForward()) mTab.goForward();
                    break;
                case ACTION_CLOSE:
                    closeTab();
                    break;
                case ACTION_NEW_TAB:
                    // showTab runs first, so mTab is the new tab when loadStartPage fills it.
                    showTab(openTab());
                    loadStartPage();
                    break;
                case ACTION_SPEECH:
                case ACTION_VOICE:
                    // Recognized text goes through loadInput, so it opens as an address or as a
                    // search.
                    SpeechInput.start(mActivity, text -> {
                        loadInput(text);
                        return Unit.INSTANCE;
                    });
                    break;
                case ACTION_MENU:
                    mActivity.showMenu();
                    break;
                case ACTION_COLLECT:
                    collectPage();
                    break;
                case ACTION_ADD_BOOKMARK:
                    mActivity.startActivity(new Intent(mActivity, com.qihoo.browser.activity.AddFavoritesActivity.class)
                            .putExtra("record", new BookmarkItem(0, mTab.getTitle(), mTab.getUrl(), 0)));
                    break;
                default:
                    // Any other code goes to the activity, which starts only the settings and
                    // privacy screens.
                    mActivity.openScreenForAction(action);
                    break;
            }
            // Runs after every code, including codes that nothing handles.
            mExpandUrlBar.updateState();
        }
    }

    /** The bar's collect: the page shown goes into the news favorites folder (made as the bookmarks list makes it). */
    private void collectPage() {
        String folderName = mActivity.getString(R.string.ys);
        // A folder with the resource string's name under parent 0 is reused when found. A negative
        // id means there is none, so one is created as type 1 and its returned id is used.
        int folder = FavoritesDb.findFolderId(mActivity, folderName, 0);
        if (folder < 0) folder = (int) FavoritesDb.insert(mActivity, new BookmarkItem.Builder().title(folderName).parentId(0)
                .type(1).label(mActivity.getString(R.string.pb)).build());
        String url = mTab.getUrl();
        // The item's title falls back to the URL, and its platform name is the URL's host.
        BookmarkItem item = new BookmarkItem(0, TextUtils.isEmpty(mTab.getTitle()) ? url : mTab.getTitle(), url, 0);
        item.parentId = folder;
        item.platformName = android.net.Uri.parse(url).getHost();
        FavoritesDb.insert(mActivity, item);
    }

    private static final String FREQUENT_ADD_SCREEN = "com.qihoo.browser.activity.FrequentAddDiyActivity";
}
