/*
 * Shows one folder of saved bookmarks as a list, where the user can open, search, reorder, move,
 * delete, share, import and export them. onCreateView reads the folder id and mode flags from the
 * host activity's intent, builds the views, and starts loadFavorites, which picks a local,
 * cloud-store or PC-bookmark query from the login state and folder kind. Each list query ends in
 * onBookmarkDataQueryEnd, which either replaces the adapter's contents or, while a search word is
 * set, appends to searchResults. Edit mode starts with enterEditMode and ends with exitEditMode,
 * which first writes the positions that drags collected in changedItems. Cloud sync progress is
 * kept in the sync icon's tag and driven by the user-center listener, and a
 * fav_data_changed_receiver broadcast reloads the folder.
 */
package com.qihoo.browser.browser.favhis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.doria.busy.BusyAsyncTask;
import com.doria.busy.BusyTask;
import com.doria.busy.BusyTaskHelper;
import com.doria.executor.ExecutorBuilder;
import com.doria.flow.Observables;
import com.doria.request.DoriaRequest;
import com.doria.request.ResultEmitter;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.activity.AddFavoritesActivity;
import com.qihoo.browser.activity.AddGridSiteActivity;
import com.qihoo.browser.activity.CommonEditActivity;
import com.qihoo.browser.activity.FavoriteActivity;
import com.qihoo.browser.activity.FavoritesAndHistoryActivity;
import com.qihoo.browser.activity.FavoritesFolderActivity;
import com.qihoo.browser.activity.FavoritesMoveActivity;
import com.qihoo.browser.activity.FeiGeActivity;
import com.qihoo.browser.activity.NewsFavoriteActivity;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.cloud.CloudBookmarkStore;
import com.qihoo.browser.browser.download.ui.DownloadPathSelectorActivity;
import com.qihoo.browser.browser.stats.StatsReporter;
import com.qihoo.browser.browser.locationbar.customedittext.CustomEditText;
import com.qihoo.browser.browser.favhis.share.FavoritesShare;
import com.qihoo.browser.browser.sharing.FileShareHelper;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.browser.usercenter.UserInfo;
import com.qihoo.browser.coffer.DividerItemDecoration;
import com.qihoo.browser.coffer.EmptyAnimView;
import com.qihoo.browser.coffer.ScrollTouchHelper;
import com.qihoo.browser.db.BrowserProvider;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.dialog.ActionListener;
import com.qihoo.browser.dialog.DialogUtil;
import com.qihoo.browser.dialog.OptionPopup;
import com.qihoo.browser.dialog.ProgressDialog;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.dotting.DottingUtil;
import com.qihoo.browser.homepage.frequent.FrequentIcons;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.ThemeChangeListener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.KeyboardUtils;
import com.qihoo.browser.util.ShortCutUtil;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.browser.util.UrlUtils;
import com.qihoo.common.input.InputHelper;
import com.qihoo.common.base.LogUtils;
import com.qihoo.common.base.net.NetworkStatus;
import com.qihoo.common.ui.view.EditTextStyler;
import com.qihoo.lucifer.BaseQuickAdapter;
import com.qihoo.lucifer.drag.ItemTouchCallback;
import com.qihoo.lucifer.listener.ItemDragListener;
import com.qihoo.lucifer.listener.ItemTouchListener;
import com.truefruit.browser.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * Registers itself as a theme listener in initViews and unregisters in onDestroyView, so
 * onThemeChanged can restyle the bar and buttons in place.
 */
public class FavoritesFragment
        extends Fragment
        implements ThemeChangeListener {
    private static final String TAG = "";
    /**
     * Popup offering bookmark import and export. It is opened by the login text view's click
     * handler.
     */
    private BookmarkConvertPopupMenu convertMenu;
    private LinearLayout cloudLayout;
    private View containerView;
    /**
     * Scroll touch handler set on the list in browse mode. enterEditMode removes it and
     * exitEditMode puts it back, so it is off while rows can be dragged.
     */
    ScrollTouchHelper touchHelper;
    /**
     * Told true or false when edit mode starts and ends. It may be null, and both call sites check
     * for that.
     */
    private EditModeListener editModeListener;
    private FavoritesHistoryAdapter favoritesAdapter;
    private ItemTouchHelper itemTouchHelper;
    private TextView loginTextView;
    private TextView titleTextView;
    private TextView topTextView;
    private TextView editTextView;
    private TextView selectAllTextView;
    private TextView syncTextView;
    private TextView deleteTextView;
    private TextView moveTextView;
    private TextView newFolderTextView;
    private ProgressBar syncProgressBar;
    private ImageView syncIconView;
    private RecyclerView recyclerView;
    /**
     * True when INTENT_FROM names AddGridSiteActivity. In that mode rows show hints, long press is
     * not installed, the bottom bar is hidden, and tapping a website does not open it.
     */
    private boolean fromGridSite;
    private EmptyAnimView emptyView;
    /**
     * Id of the folder being shown, where 0 is the root. setTopEnabled acts only at 0, and
     * swapItems checks it before changing the folders-on-top setting.
     */
    private int parentId;
    /**
     * Taken from INTENT_KEY_IS_ROOT, which defaults to true. It decides whether the search bar,
     * the top toggle, the share footer and the synthetic news and PC entries exist.
     */
    private boolean isRootFolder;
    /**
     * True when showing the PC bookmark folder. The list then loads online by parent, long press
     * returns early, and the bottom bar stays hidden after each load.
     */
    private boolean isPcFold;
    private View rootView;
    private View footerView;
    private View dividerView;
    /**
     * Items whose position field changed during drags, keyed by id, so an item swapped several
     * times is stored once. It is created by enterEditMode and set back to null by exitEditMode.
     */
    private HashMap<Integer, BookmarkItem> changedItems;
    private CustomEditText searchEditText;
    private ImageView clearSearchView;
    /**
     * Current search text, where empty means the folder is shown unfiltered. Query results carry
     * their own keyword and are compared with this value, so late answers for an older word are
     * dropped.
     */
    private String searchWord = "";
    /**
     * Gathers the batches of the up to three queries started for one search word. It is cleared
     * every time the word changes.
     */
    private List<BookmarkItem> searchResults = new ArrayList();
    /**
     * Point of the last ACTION_DOWN inside the list. The long-press popup is placed from it.
     */
    private Point lastTouchPoint = new Point();
    /**
     * Set only when the user starts a sync from this screen. onSyncDone records the sync time and
     * shows the done icon only while it is set.
     */
    private boolean syncing;
    /**
     * Added only in day mode. While editing, its offset follows the list's translationY as the
     * list scrolls.
     */
    DividerItemDecoration headerDecoration = new DividerItemDecoration();
    /**
     * Follows enterEditMode and exitEditMode. The share footer ignores taps while it is true, and
     * scroll offset updates run only while it is true.
     */
    boolean editMode = false;

    /**
     * Each kind of background query gets its own task id from the generator: local list, cloud
     * list, and default folders. Each id is passed to the runner together with that query's
     * lifecycle setting.
     */
    private final int taskIdLocal = BusyTask.IdGenerator.next();
    private final int taskIdOnline = BusyTask.IdGenerator.next();
    private final int taskIdDefault = BusyTask.IdGenerator.next();
    private AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Set in onCreateView for a logged-in root view with folders-on-top enabled. The first folder
     * load clears it and, 300 ms later, reapplies the ordering through setTopEnabled(true, -1,
     * false), which shows no toast and leaves the setting unchanged.
     */
    private Boolean pendingSync = false;
    /**
     * True from onCreateView until onDestroyView. exitEditMode stops before touching views when it
     * is false.
     */
    private boolean viewCreated;

    /**
     * The intent extras are read before initViews because initViews uses fromGridSite and
     * isRootFolder to choose which views and listeners to create. loadFavorites comes after
     * initViews because its results are written into the adapter and views created there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.Logger.debug(TAG, " onCreateView, Begin--");
        rootView = inflater.inflate(R.layout.ed, null);

        // Only an exact class-name match turns on grid-site mode, so a missing or different extra
        // leaves it off.
        String from = getActivity().getIntent().getStringExtra("INTENT_FROM");
        if (from != null && from.equals(AddGridSiteActivity.class.getName()))
            fromGridSite = true;

        // If the extras are absent, the defaults are folder id 0, root mode on, and not a PC
        // folder.
        parentId = getActivity().getIntent().getIntExtra("INTENT_KEY_PARENT_ID", 0);
        isRootFolder = getActivity().getIntent().getBooleanExtra("INTENT_KEY_IS_ROOT", true);
        isPcFold = getActivity().getIntent().getBooleanExtra("INTENT_KEY_IS_PC_FOLD", false);
        initViews(rootView);
        loadFavorites(parentId);
        // Consumed by onBookmarkDataQueryEnd once the first folder list arrives.
        if (isRootFolder && isLogin() && AppSettings.BrowserSettings.isFavTopEnabled())
            pendingSync = true;

        viewCreated = true;
        // The listener's callbacks below change views directly, so it is registered with
        // main-thread dispatch and this fragment as its owner.
        UserCenterManager.session.addListener(userCenterListener, new ExecutorBuilder().from(this).scheduler(ExecutorBuilder.Policy.Target.IO.of(ExecutorBuilder.Policy.Kind.DEFAULT)), BusyTask.Dispatch.MAIN);
        FavoritesShare.instance.init();

        return rootView;
    }

    /**
     * Swaps only the two items' position fields; the list order itself is left to the adapter's
     * drag handling. For example, dragging index 2 (position 7) onto index 3 (position 9) leaves
     * index 2 holding position 9 and index 3 holding 7. A null list, an out-of-range index or
     * equal indexes change nothing.
     */
    private void swapItems(List<BookmarkItem> mDatas, int from, int to) {
        if (mDatas == null)
            return;

        int size = mDatas.size();

        if (from < 0 || from >= size || to < 0 || to >= size || from == to) {
            LogUtils.Logger.warn("", "IndexOutOfBoundsException");
            return;
        }
        try {
            BookmarkItem item1 = mDatas.get(from);
            BookmarkItem item2 = mDatas.get(to);

            int tmpPos1 = item1.position;
            int tmpPos2 = item2.position;

            LogUtils.Logger.warn("", "tmpPos1 =" + tmpPos1 + ", tmpPos2 = " + tmpPos2 + ", from=" + from + "" + to);

            item1.position = tmpPos2;
            item2.position = tmpPos1;

            // type 1 is a folder
            if (parentId == 0 && AppSettings.BrowserSettings.isFavTopEnabled() && (item1.type == 1 || item2.type == 1))
                setTopEnabled(false, R.string.og, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when a dragged row is dropped onto another row. It applies the same index checks as
     * swapItems, and only a folder (type 1) is accepted as the target.
     */
    private void moveItemToFolder(List<BookmarkItem> mDatas, int from, int to) {
        if (mDatas == null)
            return;

        int size = mDatas.size();

        if (from < 0 || from >= size || to < 0 || to >= size || from == to) {
            LogUtils.Logger.warn("", "IndexOutOfBoundsException");
            return;
        }
        try {
            BookmarkItem bookmarkItem = mDatas.get(to);
            if (bookmarkItem == null || bookmarkItem.type != 1)
                return;

            // The target folder's id becomes the new parent of the dragged item.
            final int tmpParent = bookmarkItem.id;

            LogUtils.Logger.warn("", "tmpParent + tmpPos2 =" + tmpParent);

            BookmarkItem item1 = mDatas.get(from);
            // The dragged item leaves this folder, so any position change pending for it is
            // dropped and exitEditMode will not write it.
            changedItems.remove(item1.id);

            // A copy carries the new parent into FavoritesDb.update, so the adapter's own item is
            // not changed. The toast and reload happen only when the update returns RESULT_MOVED.
            final BookmarkItem item = new BookmarkItem();
            item.copyFrom(item1);

            BusyTaskHelper.runner.run(new Runnable() {
                @Override
                public void run() {
                    item.dirty = true;
                    item.parentId = tmpParent;
                    int effect = FavoritesDb.update(AppContext.get(), item);
                    if (FavoritesDb.RESULT_MOVED == effect) {
                        ToastHelper.get().show(AppContext.get(), R.string.je);
                        loadFavorites(parentId);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the list with its touch and drag handling, the adapter with its empty and footer
     * views, the search bar and the bottom buttons. It then registers the data broadcast receiver
     * and the theme listener. The buttons start in browse mode: edit and new folder are visible,
     * the top toggle shows only in the root, and all edit-mode buttons are hidden.
     */
    private void initViews(View view) {
        containerView = view.findViewById(R.id.i6);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.a08);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Records where each touch begins and returns false, so the list still handles the event
        // normally.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchPoint.set((int) e.getX(), (int) e.getY());
                }
                return false;
            }
        });
        touchHelper = ScrollTouchHelper.create(recyclerView, null);
        recyclerView.setOnTouchListener(touchHelper);

        // The header decoration is added only in day mode. The scroll listener below checks the
        // same mode before moving it.
        if (!ThemeModeManager.getInstance().isNightMode()) {
            touchHelper.bindDecoration(headerDecoration);
            recyclerView.addItemDecoration(headerDecoration);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (editMode && !ThemeModeManager.getInstance().isNightMode()) {
                    headerDecoration.setOffset(recyclerView.getTranslationY());
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any scroll while the search field has focus hides the keyboard.
                if (searchEditText != null && searchEditText.hasFocus()) {
                    KeyboardUtils.hide(getContext(), searchEditText);
                }
            }
        });

        this.favoritesAdapter = new FavoritesHistoryAdapter(getActivity(), null);
        // Callback for dragging one row onto another. canMoveTo accepts only folder rows as
        // targets, a finished move goes to moveItemToFolder, and onSwiped does nothing.
        ItemTouchCallback iTouchCallback = new ItemTouchCallback(favoritesAdapter);
        iTouchCallback.setDragScale(1.1f);
        iTouchCallback.setListener(new ItemTouchListener() {
            @Override
            public boolean canMoveTo(RecyclerView.ViewHolder source, int from, int to) {
                BookmarkItem item = favoritesAdapter.getItem(to);
                return item != null && item.type == 1;
            }

            @Override
            public void onMoved(int sourcePosition, int targetPosition) {
                moveItemToFolder(favoritesAdapter.getData(), sourcePosition, targetPosition);
            }

            @Override
            public void onSwiped(int position) {

            }
        });
        itemTouchHelper = new ItemTouchHelper(iTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Both drag and swipe are limited to the vertical directions.
        iTouchCallback.setDragDirs(ItemTouchHelper.UP | ItemTouchHelper.DOWN);//设置拖动方向
        iTouchCallback.setSwipeDirs(ItemTouchHelper.UP | ItemTouchHelper.DOWN); //设置侧滑方向
        iTouchCallback.setTouchHelper(itemTouchHelper);

        favoritesAdapter.setShowHints(fromGridSite);

        // The long-press menu is not installed in grid-site mode.
        favoritesAdapter.setOnItemClickListener(itemClickListener);
        if (!fromGridSite)
            favoritesAdapter.setOnItemLongClickListener(itemLongClickListener);
        // Every reorder step swaps the two position fields. For movable positions it also stores
        // both items, so exitEditMode or onPause can save their new positions.
        favoritesAdapter.setOnItemDragListener(new ItemDragListener() {
            @Override
            public void onItemMove(RecyclerView.ViewHolder sourceViewHolder, int from, RecyclerView.ViewHolder targetViewHolder, int to) {
                swapItems(favoritesAdapter.getData(), from, to);
                if (favoritesAdapter.isMovablePosition(from) && favoritesAdapter.isMovablePosition(to)) {
                    changedItems.put(favoritesAdapter.getData().get(from).id, favoritesAdapter.getData().get(from));
                    changedItems.put(favoritesAdapter.getData().get(to).id, favoritesAdapter.getData().get(to));
                }
            }
        });
        // The empty-state animation runs only while the view is attached and visible, and it stops
        // on detach.
        emptyView = new EmptyAnimView(getContext(), null) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (emptyView.getVisibility() == View.VISIBLE)
                    emptyView.start();
            }

            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                emptyView.stop();
            }
        };
        favoritesAdapter.setEmptyView(emptyView);

        // The share footer exists only in the root folder when sharing is enabled. Its image is
        // drawn at half opacity in night mode.
        if (isRootFolder && AppSettings.BrowserSettings.isSharingEnabled()) {
            View footView = LayoutInflater.from(getContext()).inflate(R.layout.e8, null);
            if (ThemeModeManager.getInstance().isNightMode())
                ((ImageView) footView.findViewById(R.id.zv)).setAlpha(0.5f);
            else
                ((ImageView) footView.findViewById(R.id.zv)).setAlpha(1f);
            footView.findViewById(R.id.zv).setOnClickListener(clickListener);
            favoritesAdapter.addFooterView(footView);
            favoritesAdapter.setFooterEnabled(true);
        }

        favoritesAdapter.attachToRecyclerView(recyclerView);

        initSearchBar();

        footerView = view.findViewById(R.id.a0_);
        footerView.setVisibility(fromGridSite ? View.GONE : View.VISIBLE);

        this.editTextView = (TextView) view.findViewById(R.id.zp);
        this.editTextView.setText(R.string.p6);
        this.editTextView.setOnClickListener(this.clickListener);

        this.cloudLayout = (LinearLayout) view.findViewById(R.id.zi);
        this.cloudLayout.setOnClickListener(this.clickListener);
        this.syncIconView = (ImageView) view.findViewById(R.id.zj);
        this.syncProgressBar = (ProgressBar) view.findViewById(R.id.zk);
        // Tag 1 marks the sync icon as idle; the user-center listener sets 2 after a finished sync
        // and 3 after a failed one, and resets to 1 after two seconds. The cloud layout starts a
        // sync only from tag 1.
        this.syncIconView.setTag(1);
        this.titleTextView = (TextView) view.findViewById(R.id.zl);
        this.loginTextView = (TextView) view.findViewById(R.id.zm);
        this.loginTextView.setText(R.string.t2);
        this.loginTextView.setOnClickListener(this.clickListener);
        this.topTextView = (TextView) view.findViewById(R.id.zn);
        topTextView.setOnClickListener(clickListener);
        topTextView.setSelected(AppSettings.BrowserSettings.isFavTopEnabled());
        updateTopIcon();
        this.syncTextView = (TextView) view.findViewById(R.id.hh);
        this.syncTextView.setText(R.string.pz);
        this.syncTextView.setOnClickListener(this.clickListener);

        this.selectAllTextView = (TextView) view.findViewById(R.id.hf);
        this.selectAllTextView.setText(R.string.p9);
        this.selectAllTextView.setOnClickListener(this.clickListener);


        this.deleteTextView = (TextView) view.findViewById(R.id.hg);
        this.deleteTextView.setText(R.string.p5);
        this.deleteTextView.setOnClickListener(this.clickListener);
        // Delete is enabled only when the adapter reports a selectable checked item. Move
        // additionally requires isAllFoldersSelected to be false.
        setEnabledAlpha(deleteTextView, favoritesAdapter.hasSelectableChecked());
        if (favoritesAdapter.getSelectedCount() > 0)
            this.deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
        else
            this.deleteTextView.setText(R.string.p5);

        this.moveTextView = (TextView) view.findViewById(R.id.zq);
        this.moveTextView.setText(R.string.p7);
        this.moveTextView.setOnClickListener(this.clickListener);
        setEnabledAlpha(moveTextView, favoritesAdapter.hasSelectableChecked() && !favoritesAdapter.isAllFoldersSelected());

        this.newFolderTextView = (TextView) view.findViewById(R.id.zo);
        this.newFolderTextView.setText(R.string.p8);
        this.newFolderTextView.setOnClickListener(this.clickListener);

        this.editTextView.setVisibility(View.VISIBLE);
        this.newFolderTextView.setVisibility(View.VISIBLE);
        if (isRootFolder)
            this.topTextView.setVisibility(View.VISIBLE);
        else
            this.topTextView.setVisibility(View.GONE);
        this.selectAllTextView.setVisibility(View.GONE);
        this.syncTextView.setVisibility(View.GONE);
        this.deleteTextView.setVisibility(View.GONE);
        this.moveTextView.setVisibility(View.GONE);
        dividerView = view.findViewById(R.id.gb);

        // Any broadcast with this action reloads the current folder; showImportResult sends it
        // after a successful import. The receiver is unregistered in onDestroyView.
        getActivity().registerReceiver(favDataReceiver, new IntentFilter("fav_data_changed_receiver"));
        ThemeModeManager.getInstance().register(this, true);
        updateLoginViews(false);

        // The two menu choices open the file picker for import or the file-name editor for export.
        // Both return through onActivityResult.
        convertMenu = new BookmarkConvertPopupMenu(getActivity(), new BookmarkConvertPopupMenu.ConvertListener() {
            @Override
            public void onImport() {
                chooseImportPath();
            }

            @Override
            public void onExport() {
                exportBookmarks();
            }
        });
    }

    // Dims the view and toggles whether it can be used.
    private void setEnabledAlpha(View view, boolean enabled) {
        // Disabled views are drawn at 30% opacity.
        view.setAlpha(enabled ? 1f : 0.3f);
        view.setEnabled(enabled);
    }

    /**
     * Chooses the top toggle's icon from the folders-on-top setting. Only the enabled state has a
     * separate night-mode icon.
     */
    private void updateTopIcon() {
        if (AppSettings.BrowserSettings.isFavTopEnabled()) {
            if (ThemeModeManager.getInstance().isNightMode())
                topTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a87, 0, 0);
            else
                topTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a86, 0, 0);
        } else
            topTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a85, 0, 0);
    }

    /**
     * The search bar exists only in the root folder. Elsewhere its container is hidden and
     * searchEditText stays null, which onPause and the scroll listener check.
     */
    private void initSearchBar() {
        if (!isRootFolder) {
            rootView.findViewById(R.id.a09).setVisibility(View.GONE);
            return;
        }
        searchEditText = (CustomEditText) rootView.findViewById(R.id.zg);
        clearSearchView = (ImageView) rootView.findViewById(R.id.zh);
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText.setHint(getContext().getResources().getText(R.string.pa));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing included, starts a new search or reload. The clear button
                // shows only while there is text.
                clearSearchView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                onSearchTextChanged(s.toString());
            }
        });
        if (ThemeModeManager.getInstance().isNightMode()) {
            searchEditText.setHighlightColor(getContext().getResources().getColor(R.color.iu));
            searchEditText.setForegroundColor(true);
            EditTextStyler.apply(searchEditText, getContext().getResources().getColor(R.color.iu));
            rootView.findViewById(R.id.a09).setBackgroundResource(R.color.i_);
            rootView.findViewById(R.id.ze).setBackgroundResource(R.drawable.en);
            ((ImageView) rootView.findViewById(R.id.zf)).setImageResource(R.drawable.a7i);
        } else {
            searchEditText.setHighlightColor(getContext().getResources().getColor(R.color.iq));
            searchEditText.setForegroundColor(false);
            EditTextStyler.apply(searchEditText, getContext().getResources().getColor(R.color.iq));
            rootView.findViewById(R.id.a09).setBackgroundResource(R.color.i9);
        }
        // The listener returns false, so the field still receives the touch and places the cursor.
        searchEditText.setOnTouchListener((v, event) -> onSearchTouch(v, event));
    }

    /**
     * Touching the search field shows the keyboard and leaves edit mode, so a search does not
     * start with rows selected for editing.
     */
    private boolean onSearchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.prepare(searchEditText);
            KeyboardUtils.show(getContext(), searchEditText);
            if (favoritesAdapter != null && favoritesAdapter.isEditing())
                exitEditMode();
            DottingUtil.onEvent("favorite_searchbar_clk");
        }
        return false;
    }

    /**
     * Starts over for every new word: the selection and the gathered results are cleared first, so
     * batches for the previous word cannot mix in. An empty word reloads the folder and shows the
     * bottom bar. In grid-site mode even an empty word runs a search, which keeps the bar hidden.
     */
    private void onSearchTextChanged(String text) {
        searchWord = text;
        recyclerView.stopScroll();
        favoritesAdapter.clearSelectedItems();
        searchResults.clear();
        if (TextUtils.isEmpty(searchWord) && !fromGridSite) {
            loadFavorites(parentId);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            // Searches always start from parent 0, whatever folder is shown.
            searchFavorites(0, text);
        }
    }

    /**
     * Shows the login entry when logged out and the cloud sync layout when logged in. Passing true
     * hides both while the adapter is editing. It returns early until initViews has created the
     * views.
     */
    public void updateLoginViews(boolean editing) {
        if (loginTextView == null || cloudLayout == null || titleTextView == null)
            return;

        if (favoritesAdapter != null && favoritesAdapter.isEditing() && editing) {
            loginTextView.setVisibility(View.GONE);
            cloudLayout.setVisibility(View.GONE);
            return;
        }

        if (!UserCenterManager.session.isLoggedIn()) {
            loginTextView.setVisibility(View.VISIBLE);
            cloudLayout.setVisibility(View.GONE);
        } else {
            loginTextView.setVisibility(View.GONE);
            cloudLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler for all bar buttons and the share footer, chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.zp) {
                // 编辑
                enterEditMode();
                DottingUtil.onEvent(AppContext.get(), "Favorite_Edit_Click");
            } else if (viewId == R.id.zm) {
                showConvertMenu();
            } else if (viewId == R.id.zi) {
                DottingUtil.onEvent(AppContext.get(), "Cloud_Bookmark_OnClick");
                // A sync starts only from the idle icon state, with a network connection and a
                // logged-in user. The spinner is shown and syncing is set, so onSyncDone knows
                // this screen started the sync.
                if ((Integer) syncIconView.getTag() != 1)
                    return;

                if (!NetworkStatus.isConnected(AppContext.get())) {
                    ToastHelper.get().show(AppContext.get(), R.string.yc);
                    return;
                }

                if (!UserCenterManager.session.isLoggedIn())
                    return;

                showSyncProgress();
                syncing = true;
                CloudBookmarkStore.setSyncing(AppContext.get(), true);
            } else if (viewId == R.id.hh) {
                // 点完成
                exitEditMode();
            } else if (viewId == R.id.hf) {
                // 点全选
                if (isAllSelected()) {
                    // isAllSelected reads back the last setSelectAllState value. Worked example:
                    // entering edit mode with nothing selected calls setSelectAllState(true), so
                    // the first tap selects all. setSelectAllState(false) below then makes the
                    // next tap deselect all.
                    favoritesAdapter.selectAll();
                } else {
                    favoritesAdapter.deselectAll();
                }

                setEnabledAlpha(deleteTextView, favoritesAdapter.hasSelectableChecked());

                if (favoritesAdapter.getSelectedCount() > 0)
                    deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
                else
                    deleteTextView.setText(R.string.p5);

                setSelectAllState(!isAllSelected());
                // In the root, move also stays off when every item is selected.
                if (isRootFolder()) {
                    if (!favoritesAdapter.hasCheckedItems()) {
                        setEnabledAlpha(moveTextView, false);
                        setEnabledAlpha(deleteTextView, false);
                        if (favoritesAdapter.getSelectedCount() > 0)
                            deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
                        else
                            deleteTextView.setText(R.string.p5);
                    } else {
                        setEnabledAlpha(moveTextView, favoritesAdapter.hasSelectableChecked() && !favoritesAdapter.isAllFoldersSelected() && !favoritesAdapter.isAllSelected());
                        setEnabledAlpha(deleteTextView, favoritesAdapter.hasSelectableChecked());

                        if (favoritesAdapter.getSelectedCount() > 0)
                            deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
                        else
                            deleteTextView.setText(R.string.p5);
                    }
                } else {
                    setEnabledAlpha(moveTextView, favoritesAdapter.hasSelectableChecked());
                    setEnabledAlpha(deleteTextView, favoritesAdapter.hasSelectableChecked());

                    if (favoritesAdapter.getSelectedCount() > 0)
                        deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
                    else
                        deleteTextView.setText(R.string.p5);
                }
            } else if (viewId == R.id.hg) {
                // 点删除
                DottingUtil.onEvent(AppContext.get(), "");
                // Deletion goes through a confirmation dialog first.
                confirmDelete();
            } else if (viewId == R.id.zq) {
                // 移动到
                DottingUtil.onEvent(AppContext.get(), "");
                moveSelected();
            } else if (viewId == R.id.zo) {
                // 新建文件夹
                DottingUtil.onEvent(AppContext.get(), "scj_newfolder");
                // New folders cannot be created while a cloud sync is running.
                if (CloudBookmarkStore.syncInProgress) {
                    // 同步时禁止操作
                    ToastHelper.get().showToast(getActivity(), R.string.af_);
                    return;
                }
                // The new folder record gets its parent, folder type and a sync id before the
                // editor opens.
                BookmarkItem item = new BookmarkItem();
                item.parentId = parentId;
                item.type = 1;
                item.syncId = FavoritesDb.create(item, isLogin());
                openNewFolder(item);
            } else if (viewId == R.id.zn) {
                // The reported status is "off" when this tap is about to turn the setting off.
                HashMap<String, String> map = new HashMap<>();
                map.put("status", AppSettings.BrowserSettings.isFavTopEnabled() ? "off" : "");
                DottingUtil.onEvent("favorite_top_clk", map);
                // Toggles folders-on-top; turning it on may reorder the list in the background
                // first.
                setTopEnabled(!AppSettings.BrowserSettings.isFavTopEnabled(), R.string.oe, true);
            } else if (viewId == R.id.zv) {
                // The share footer does nothing in edit mode.
                if (editMode)
                    return;
                DottingUtil.onEvent("sharing_click");
                Intent intent = new Intent();
                intent.setClass(getActivity(), FeiGeActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * In edit mode, taps select rows or open an editor. In browse mode, they open, add to the home
     * grid or open folders according to the item type: 0 website, 1 folder, 5 PC bookmark folder,
     * 6 news folder.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (favoritesAdapter.isEditing()) {
                BookmarkItem item = favoritesAdapter.getItem(position);

                // The icon area opens the folder editor or the bookmark editor, depending on the
                // item type.
                if (view.getId() == R.id.x7) {
                    DottingUtil.onEvent(AppContext.get(), "scj_icon_edit");
                    if (item == null)
                        return;
                    if (item.type == 1)
                        openEditFolder(item);
                    else
                        openEditFavorite(item);
                } else if (view.getId() == R.id.x1) {
                    // Checkbox taps on cloud PC items (source 1) or on the PC folder entry are
                    // ignored. For all others, only the bar state is recomputed here.
                    if (item == null || item.source == 1 || item.type == 5)/* PC bookmarks can't be checked */
                        return;
                    // Sets the select-all button so its next tap selects all, unless everything is
                    // already selected.
                    setSelectAllState(!favoritesAdapter.isAllSelected());
                    if (isRootFolder()) {
                        setEnabledAlpha(moveTextView, favoritesAdapter.hasSelectableChecked() && !favoritesAdapter.isAllFoldersSelected() && !favoritesAdapter.isAllSelected());
                        setEnabledAlpha(deleteTextView, favoritesAdapter.hasSelectableChecked());
                        if (favoritesAdapter.getSelectedCount() > 0)
                            deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
                        else
                            deleteTextView.setText(R.string.p5);
                    } else {
                        setEnabledAlpha(moveTextView, favoritesAdapter.hasSelectableChecked());
                        setEnabledAlpha(deleteTextView, favoritesAdapter.hasSelectableChecked());
                        if (favoritesAdapter.getSelectedCount() > 0)
                            deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
                        else
                            deleteTextView.setText(R.string.p5);
                    }
                } else if (item != null && item.source != 1 && item.type != 6 && item.type != 5) {
                    ToggleButton checkBox = (ToggleButton) view.findViewById(R.id.x1);
                    checkBox.toggle();

                    setSelectAllState(!favoritesAdapter.isAllSelected());
                    if (isRootFolder()) {
                        setEnabledAlpha(moveTextView, favoritesAdapter.hasSelectableChecked() && !favoritesAdapter.isAllFoldersSelected() && !favoritesAdapter.isAllSelected());
                        setEnabledAlpha(deleteTextView, favoritesAdapter.hasSelectableChecked());
                        if (favoritesAdapter.getSelectedCount() > 0)
                            deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
                        else
                            deleteTextView.setText(R.string.p5);
                    } else {
                        setEnabledAlpha(moveTextView, favoritesAdapter.hasSelectableChecked());
                        setEnabledAlpha(deleteTextView, favoritesAdapter.hasSelectableChecked());
                        if (favoritesAdapter.getSelectedCount() > 0)
                            deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
                        else
                            deleteTextView.setText(R.string.p5);
                    }
                }
            } else {
                final BookmarkItem item = favoritesAdapter.getItem(position);
                if (item == null)
                    return;

                // The row views are looked up by adapter position plus the header count. On
                // success the item is marked added and the add control is swapped for the done
                // mark.
                if (view.getId() == R.id.zx) {
                    // 点击加宫格
                    final View doneView = adapter.getItemView(recyclerView, adapter.getHeaderCount() + position, R.id.zy);
                    final View addView = adapter.getItemView(recyclerView, position + adapter.getHeaderCount(), R.id.zx);
                    // Loads the icon catalog first and chains the add request after it. The chain
                    // is bound to the activity's executor and given the item as its parameter.
                    DoriaRequest r = FrequentIcons.IconCatalog.load(getContext())
                            .next(Observables.wrap(
                                    new DoriaRequest<>(new Function2() {
                                        @Override
                                        public Object invoke(Object emitter, Object result) {
                                            return handleAddResult((ResultEmitter<Object>) emitter, (FrequentIcons.FrequentAddResult) result);
                                        }

                                        public Object handleAddResult(ResultEmitter<Object> emitter, FrequentIcons.FrequentAddResult result) {
                                            if (result == FrequentIcons.FrequentAddResult.Status.ADDED) {
                                                item.added = true;
                                                doneView.setVisibility(View.VISIBLE);
                                                addView.setVisibility(View.GONE);
                                                ToastHelper.get().show(getActivity(), result.message);
                                            } else {
                                                ToastHelper.get().show(getActivity(), result.message);
                                            }
                                            return null;
                                        }
                                    })));
                    Observables.bind(r, new Function1() {
                        @Override
                        public Object invoke(Object builder) {
                            return configure((BusyTask.TaskBuilder) builder);
                        }

                        public BusyTask.TaskBuilder configure(BusyTask.TaskBuilder builder) {
                            builder.executor(new ExecutorBuilder().from(getActivity()));
                            return builder;
                        }
                    });
                    r.param(item);
                    if (fromGridSite)
                        DottingUtil.onGridSiteAddToHomeDotting("");
                    else
                        DottingUtil.onGridSiteAddToHomeDotting("other");
                    return;
                }

                // Website rows are not opened in grid-site mode.
                if (item.type == 0) {
                    if (fromGridSite)
                        return;

                    DottingUtil.onEvent(AppContext.get(), "FavoriteHistory_Favorite_item_OnClick");
                    String address = item.url;
                    if (TextUtils.isEmpty(address))
                        return;

                    String scheme = null;
                    try {
                        Uri uri = Uri.parse(address);
                        scheme = uri.getScheme();
                    } catch (Exception e) {
                    }

                    // A URL with no scheme is treated as http. Web schemes, file and
                    // chrome-distiller pass unchanged, and any other scheme is refused with a
                    // toast.
                    if (TextUtils.isEmpty(scheme))
                        address = "http://" + address;
                    else if (UrlUtils.isWebScheme(scheme))
                        /* PASS */;
                    else if ("file".equalsIgnoreCase(scheme))
                        /* PASS */;
                    else if ("chrome-distiller".equalsIgnoreCase(scheme))
                        /* PASS */;
                    else {
                        ToastHelper.get().show(getActivity(), R.string.ajr);
                        return;
                    }
                    try {
                        // The URL is opened in a new tab of the browser activity, and this screen
                        // is closed.
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.setAction("com.qihoo.browser.action.SHORTCUT2");
                        intent.setData(Uri.parse(address));
                        intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
                        intent.putExtra("create_new_tab", true);
                        intent.putExtra("internal_source", "internal_source_bookmark");
                        startActivity(intent);
                        getActivity().finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    StatsReporter.instance.report("open_bookmark", 2L, null);
                } else if (item.type == 5
                        || item.type == 1) {
                    // A folder or the PC folder opens a nested FavoriteActivity for that id. The
                    // PC flag and the grid-site origin are forwarded so the child screen keeps the
                    // same mode.
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_KEY_FOLD_NAME", item.title);
                    intent.putExtra("INTENT_KEY_PARENT_ID", item.id);
                    intent.putExtra("INTENT_KEY_IS_ROOT", false);
                    intent.putExtra("INTENT_KEY_IS_PC_FOLD", item.source == 1 || item.type == 5);
                    if (fromGridSite)
                        intent.putExtra("INTENT_FROM", AddGridSiteActivity.class.getName());
                    intent.setClass(getActivity(), FavoriteActivity.class);
                    startActivity(intent);
                } else if (item.type == 6) {
                    // The news entry has no real id. The real folder id is looked up by title in
                    // the cloud store when logged in, and in the local database otherwise.
                    DottingUtil.onEvent(AppContext.get(), "FavoriteHistory_Favorite_News_Click");
                    int parentId;
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_KEY_FOLD_NAME", "");
                    intent.setClass(getActivity(), NewsFavoriteActivity.class);
                    intent.putExtra("INTENT_KEY_IS_ROOT", true);
                    if (UserCenterManager.session.isLoggedIn()) {
                        SQLiteDatabase database = CloudBookmarkStore.forUser(UserCenterManager.session.getUser()).getDatabase();
                        CloudBookmarkStore.forUser(UserCenterManager.session.getUser());
                        parentId = CloudBookmarkStore.findFolderId(database, getString(R.string.ys), 0);
                    } else
                        parentId = FavoritesDb.findFolderId(getContext(), getString(R.string.ys), 0);
                    // A negative id means the folder does not exist yet, so it is inserted locally
                    // and looked up again. A result code of 105 on request 104 reloads this list.
                    if (parentId < 0) {
                        BookmarkItem fd = new BookmarkItem.Builder().title(AppContext.get().getString(R.string.ys)).parentId(0).type(1).label(getString(R.string.pb)).build();
                        FavoritesDb.insert(getContext(), fd);
                        if (UserCenterManager.session.isLoggedIn()) {
                            SQLiteDatabase database = CloudBookmarkStore.forUser(UserCenterManager.session.getUser()).getDatabase();
                            CloudBookmarkStore.forUser(UserCenterManager.session.getUser());
                            parentId = CloudBookmarkStore.findFolderId(database, getString(R.string.ys), 0);
                        } else
                            parentId = FavoritesDb.findFolderId(getContext(), getString(R.string.ys), 0);
                    }
                    intent.putExtra("INTENT_KEY_PARENT_ID", parentId);
                    startActivityForResult(intent, 104);
                }
            }
        }
    };

    /**
     * The option popup is offered only when not searching, not editing and not in the PC folder.
     * It is never offered for cloud PC items or for the news and PC entries. Share, add to grid
     * and desktop shortcut are listed only for websites.
     */
    private BaseQuickAdapter.OnItemLongClickListener itemLongClickListener = new BaseQuickAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, final View view, final int position) {
            if (!TextUtils.isEmpty(searchWord))
                return false;

            final BookmarkItem item = favoritesAdapter.getItem(position);
            if (isPcFold || item == null || favoritesAdapter.isEditing() || item.source == 1 || item.type == 6 || item.type == 5)
                return false;

            // location[1] stays 0 when the view is null, and then the popup uses the touch y
            // instead.
            int[] location = new int[2];
            if (view != null) {
                view.getLocationOnScreen(location);
            }
            OptionPopup popup = new OptionPopup(getContext());
            if (item.type == 0)
                popup.addItem(R.string.a67, 34406401);
            popup.addItem(R.string.a64, 34406402);
            popup.addItem(R.string.a63, 34406403);
            if (item.type == 0) {
                popup.addItem(R.string.bs, 34406404);
                popup.addItem(R.string.a62, 34406406);
            }
            popup.addItem(R.string.a66, 34406405);
            popup.setListener(new ActionListener() {
                @Override
                public void onAction(int action, Object data) {
                    HashMap<String, String> map = new HashMap<>();
                    switch (action) {
                        case 34406401: // share
                            try {
                                String title = item.title;
                                final String local_url = item.url;
                                String bodyText = getActivity().getString(R.string.ad4, item.title);
                                // The row icon's drawing cache supplies the share thumbnail, with
                                // a bundled drawable as the fallback. Caching is switched off
                                // again after sharing.
                                ImageView view1 = (ImageView) view.findViewById(R.id.x3);
                                Bitmap icon = null;
                                if (view1 != null) {
                                    view1.setDrawingCacheEnabled(true);
                                    icon = view1.getDrawingCache();
                                }

                                if (icon == null)
                                    icon = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.b1d);
                                FileShareHelper.share(getActivity(), title, bodyText, local_url, 8, icon, false);
                                if (view1 != null)
                                    view1.setDrawingCacheEnabled(false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            map.put("arrt", "share");
                            break;
                        case 34406402: // edit
                            if (item != null && item.type == 1)
                                openEditFolder(item);
                            else
                                openEditFavorite(item);
                            map.put("arrt", "edit");
                            break;
                        case 34406403: // delete
                            List<BookmarkItem> items = new ArrayList<>();
                            items.add(item);
                            // The row is removed from the adapter at once, and the database delete
                            // runs with no callback, so no reload follows. The edit button is
                            // dimmed once the list becomes empty.
                            favoritesAdapter.removeItem(position);
                            setEnabledAlpha(editTextView, !(favoritesAdapter.getData() == null || favoritesAdapter.getData().size() == 0));
                            DialogUtil.deleteBookmarks(getContext(), items, null);
                            map.put("arrt", "delete");
                            break;
                        case 34406404: // add to the home grid
                            DoriaRequest r = FrequentIcons.IconCatalog.load(getContext())
                                    .next(Observables.wrap(
                                            new DoriaRequest<>(new Function2() {
                                                @Override
                                                public Object invoke(Object emitter, Object result) {
                                                    return handleAddResult((ResultEmitter<Object>) emitter, (FrequentIcons.FrequentAddResult) result);
                                                }


                                                public Object handleAddResult(ResultEmitter<Object> emitter, FrequentIcons.FrequentAddResult result) {
                                                    if (result == FrequentIcons.FrequentAddResult.Status.ADDED) {
                                                        item.added = true;
                                                        if (getActivity() != null)
                                                            ToastHelper.get().show(getActivity(), result.message);
                                                    } else {
                                                        if (getActivity() != null)
                                                            ToastHelper.get().show(getActivity(), result.message);
                                                    }
                                                    return null;
                                                }
                                            })));
                            Observables.bind(r, new Function1() {
                                @Override
                                public Object invoke(Object builder) {
                                    return configure((BusyTask.TaskBuilder) builder);
                                }

                                public BusyTask.TaskBuilder configure(BusyTask.TaskBuilder builder) {
                                    builder.executor(new ExecutorBuilder().from(getActivity()));
                                    return builder;
                                }
                            });
                            r.param(item);

                            map.put("arrt", "addgonge");
                            break;
                        case 34406405: // enter edit mode
                            enterEditMode();
                            map.put("arrt", "more");
                            break;
                        case 34406406: // desktop shortcut
                            // A shortcut needs both a title and a URL. It is created 300 ms after
                            // the menu action.
                            if (TextUtils.isEmpty(item.title) || TextUtils.isEmpty(item.url)) {
                                ToastHelper.get().show(getContext(), R.string.agp);
                                return;
                            }
                            BusyTaskHelper.runner.runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ShortCutUtil.create(item.url, item.title);
                                }
                            }, 300L);
                            map.put("arrt", "adddesk");
                            break;
                        default:
                            break;
                    }
                    DottingUtil.onEvent("favorite_list_menu_clk", map);
                }
            });
            // The popup's x comes from the touch point and its y from the row's top on screen.
            popup.showAt(lastTouchPoint.x, location[1] == 0 ? lastTouchPoint.y : location[1]);
            return true;
        }
    };

    /**
     * Reloads the folder when an operation reports success. onActivityResult also calls it
     * directly after moves and news-folder changes.
     */
    private DialogUtil.BooleanCallback deleteCallback = new DialogUtil.BooleanCallback() {
        @Override
        public void onResult(boolean done) {
            if (done)
                loadFavorites(parentId);
        }
    };

    /**
     * Reloads the current folder whenever the data-changed broadcast arrives.
     */
    private BroadcastReceiver favDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFavorites(parentId);
        }
    };

    /**
     * Returns the value last passed to setSelectAllState, which stores it inverted in the view's
     * selected flag.
     */
    private boolean isAllSelected() {
        return !selectAllTextView.isSelected();
    }

    /**
     * true shows one icon in both themes; false shows a day or a night icon.
     */
    private void setSelectAllState(boolean isAllSelect) {
        selectAllTextView.setSelected(!isAllSelect);
        if (isAllSelect)
            selectAllTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6u, 0, 0);
        else {
            if (ThemeModeManager.getInstance().isNightMode())
                selectAllTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6w, 0, 0);
            else
                selectAllTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6v, 0, 0);
        }
    }

    /**
     * Captures the selection and its count when the dialog opens. On confirm, the items are
     * deleted with deleteCallback, which reloads the folder, and edit mode ends. Any button
     * dismisses the dialog.
     */
    private void confirmDelete() {
        final List<BookmarkItem> selected = this.favoritesAdapter.getSelectedItems();
        // The message is R.string.gf with the selected count inserted as text.
        final String message = getString(R.string.gf, ("" + this.favoritesAdapter.getSelectedCount()));
        DialogUtil.showDeleteBookmarkDialog(this.getActivity(),
                0,
                R.string.a3y,
                message,
                new SlideBaseDialog.DialogClickListener() {
                    @Override
                    public void onClick(SlideBaseDialog dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                DialogUtil.deleteBookmarks(getContext(), selected, deleteCallback);
                                exitEditMode();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Tells the listener and the host activity, switches the adapter to editing, starts a fresh
     * changedItems map, swaps the bar to the edit buttons, and removes the scroll touch helper.
     * Adapter errors are caught, so the bar still switches.
     */
    public void enterEditMode() {
        editMode = true;
        if (editModeListener != null)
            editModeListener.onEditModeChanged(true);
        if (getActivity() != null && getActivity() instanceof FavoritesAndHistoryActivity) {
            ((FavoritesAndHistoryActivity) getActivity()).setEditing(true);
        }
        try {
            favoritesAdapter.prepareEdit();
            // Drag handles are bound to each row's R.id.zw view.
            favoritesAdapter.attachEditTouch(itemTouchHelper, R.id.zw, true);

            favoritesAdapter.setEditing(true);
            favoritesAdapter.refresh();
            // A new map for each edit session. saveOrder writes its entries on exit or pause.
            changedItems = new HashMap<>();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.editTextView.setVisibility(View.GONE);
        hideCloudViews();
        this.newFolderTextView.setVisibility(View.GONE);
        this.topTextView.setVisibility(View.GONE);
        this.selectAllTextView.setVisibility(View.VISIBLE);
        this.syncTextView.setVisibility(View.VISIBLE);
        this.moveTextView.setVisibility(View.VISIBLE);
        this.deleteTextView.setVisibility(View.VISIBLE);

        // Same enabling rules as item clicks: in the root, move is off when everything is selected
        // or only folders are.
        setSelectAllState(!favoritesAdapter.isAllSelected());
        if (favoritesAdapter.hasSelectableChecked()) {
            if ((favoritesAdapter.isAllSelected() && isRootFolder()) || (favoritesAdapter.isAllFoldersSelected() && isRootFolder()))
                setEnabledAlpha(moveTextView, false);
            else
                setEnabledAlpha(moveTextView, true);
            setEnabledAlpha(deleteTextView, true);
            if (favoritesAdapter.getSelectedCount() > 0)
                deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
            else
                deleteTextView.setText(R.string.p5);

        } else {
            setEnabledAlpha(moveTextView, false);
            setEnabledAlpha(deleteTextView, false);
            if (favoritesAdapter.getSelectedCount() > 0)
                deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
            else
                deleteTextView.setText(R.string.p5);
        }
        // Without the scroll touch helper, touches go to item dragging while editing.
        recyclerView.setOnTouchListener(null);
    }

    /**
     * Saves the collected order before clearing the map, because saveOrder reads it. The adapter
     * leaves edit state even after the view is destroyed, but view updates run only while
     * viewCreated is true.
     */
    public void exitEditMode() {
        saveOrder(changedItems);
        changedItems = null;
        editMode = false;

        // Without an adapter there is nothing more to reset.
        if (favoritesAdapter == null)
            return;

        if (getActivity() != null && getActivity() instanceof FavoritesAndHistoryActivity) {
            ((FavoritesAndHistoryActivity) getActivity()).setEditing(false);
        }

        favoritesAdapter.stopEdit();
        favoritesAdapter.clearSearchState();

        // After onDestroyView the buttons and listener are not touched.
        if (!viewCreated)
            return;

        if (editModeListener != null)
            editModeListener.onEditModeChanged(false);
        this.editTextView.setVisibility(View.VISIBLE);
        updateLoginViews(false);

        this.newFolderTextView.setVisibility(View.VISIBLE);
        if (isRootFolder)
            this.topTextView.setVisibility(View.VISIBLE);
        this.selectAllTextView.setVisibility(View.GONE);
        this.syncTextView.setVisibility(View.GONE);
        this.moveTextView.setVisibility(View.GONE);
        this.deleteTextView.setVisibility(View.GONE);

        this.favoritesAdapter.setEditing(false);
        this.favoritesAdapter.deselectAll();
        // Puts back the scroll touch helper that enterEditMode removed.
        recyclerView.setOnTouchListener(touchHelper);
    }

    /**
     * Writes pending order changes on pause, then empties the map but keeps it, so an edit session
     * that continues still collects changes. The keyboard is hidden too.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveOrder(changedItems);
        if (changedItems != null)
            changedItems.clear();
        if (searchEditText != null)
            InputHelper.hide(getContext(), searchEditText);
    }

    /**
     * Back first clears a search, then leaves edit mode. Only after both does it close the screen,
     * and only when hosted by FavoritesAndHistoryActivity.
     */
    public void onBackPressed() {
        if (!TextUtils.isEmpty(searchWord))
            searchEditText.setText("");
        else if (favoritesAdapter != null && favoritesAdapter.isEditing())
            exitEditMode();
        else if (getActivity() != null && getActivity() instanceof FavoritesAndHistoryActivity) {
            getActivity().finish();
        }
    }

    /**
     * Any session status other than 0 counts as logged in here, while other checks use
     * session.isLoggedIn().
     */
    private boolean isLogin() {
        return UserCenterManager.session.getStatus() != 0;
    }

    private void showSyncProgress() {
        syncIconView.setVisibility(View.GONE);
        syncProgressBar.setVisibility(View.VISIBLE);
    }

    private void showConvertMenu() {
        if (convertMenu != null)
            convertMenu.show();
    }

    /**
     * Opens the name editor (edit type 5) with a generated file name and the saved export path.
     * The chosen name returns on request 50.
     */
    private void exportBookmarks() {
        DottingUtil.onEvent(getContext(), "bookmark_export_clk");
        Intent intent = new Intent(getContext(), CommonEditActivity.class);
        intent.putExtra("key_edit_type", 5);
        intent.putExtra("key_filename", BookmarkTransfer.generateFileName());
        intent.putExtra("key_filepath", AppSettings.BrowserSettings.getExportPath());
        startActivityForResult(intent, 50);
    }

    /**
     * Opens a file picker rooted at external storage. The chosen path returns as "dir" on request
     * 0.
     */
    private void chooseImportPath() {
        Intent intent = new Intent(getContext(), DownloadPathSelectorActivity.class);
        intent.putExtra("showFile", true);
        intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath());
        intent.putExtra("selectFile", true);
        intent.putExtra("title", "");
        startActivityForResult(intent, 0);
    }

    /**
     * Acts only in the root folder. Turning on: if the list is not already folders-first, a
     * background task looks for a folder that FavoritesDb.checkEmpty reports as 1, saves it to the
     * cloud store when logged in, and reloads the list. The setting, toggle and icon change only
     * when toast is true. Turning off always shows the tips toast and stores the setting.
     */
    private void setTopEnabled(Boolean top, int tips, boolean toast) {
        if (parentId != 0)
            return;

        if (top) {
            if (!allFoldersAtTop())
                BusyTaskHelper.runner.run(new BusyTask.TaskBuilder().task(new BusyAsyncTask<Void, Void, Void>(new Void[0]) {

                    @Override
                    protected Void doInBackground(Void... nothing) {
                        BookmarkItem unempty = null;
                        // Scans from the end, and the null check keeps the first match found,
                        // which is the last such folder in list order.
                        for (int i = favoritesAdapter.getData().size() - 1; i >= 0; i--) {
                            BookmarkItem item = favoritesAdapter.getData().get(i);
                            if (item.type == 1 && FavoritesDb.checkEmpty(getContext(), item) == 1 && unempty == null) {
                                unempty = item;
                            }
                        }
                        if (UserCenterManager.session.isLoggedIn() && unempty != null) {
                            CloudBookmarkStore.forUser(UserCenterManager.session.getUser()).save(unempty);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void nothing) {
                        // The reload shows the new order whether or not the toast is shown.
                        loadFavorites(parentId);
                        if (toast) {
                            ToastHelper.get().show(getContext(), R.string.of);
                            AppSettings.BrowserSettings.setFavTop(top);
                            topTextView.setSelected(top);
                            updateTopIcon();
                        }
                    }
                }).executor(new ExecutorBuilder().from(this)).build());
            else if (toast) {
                ToastHelper.get().show(getContext(), R.string.of);
                AppSettings.BrowserSettings.setFavTop(top);
                topTextView.setSelected(top);
                updateTopIcon();
            }
        } else {
            ToastHelper.get().show(getContext(), tips);
            AppSettings.BrowserSettings.setFavTop(top);
            topTextView.setSelected(top);
            updateTopIcon();
        }
    }

    /**
     * True when the list does not start with a website and no non-website follows a website.
     * Examples: [folder, folder, site] gives true; [folder, site, folder] gives false at index 2;
     * [site, site] gives false at once; an empty list gives true.
     */
    private boolean allFoldersAtTop() {
        // pre starts past the end, so no item counts as following a website until one has been
        // seen.
        int pre = favoritesAdapter.getData().size() + 1; // index of the last website item seen
        for (int i = 0; i < favoritesAdapter.getData().size(); i++) {
            if (favoritesAdapter.getData().get(0).type == 0)
                return false;

            if (favoritesAdapter.getData().get(i).type == 0) {
                pre = i;
            } else if (i > pre)
                return false;
        }
        return true;
    }

    /**
     * Builds a folder record under the current parent when null is passed. RESULT_SAVED on request
     * 102 ends edit mode.
     */
    private void openNewFolder(BookmarkItem item) {
        if (item == null) {
            item = new BookmarkItem();
            item.parentId = parentId;
            item.type = 1;
            item.syncId = FavoritesDb.create(item, isLogin());
        }
        Intent intent = new Intent(getActivity(), FavoritesFolderActivity.class);
        intent.setAction("action.new_folder");
        intent.putExtra("folder_record", item);
        startActivityForResult(intent, 102);
    }

    /**
     * Gives the record a sync id before handing it to the folder editor.
     */
    private void openEditFolder(BookmarkItem item) {
        item.syncId = FavoritesDb.create(item, isLogin());
        Intent intent = new Intent(getActivity(), FavoritesFolderActivity.class);
        intent.setAction("action.edit_folder");
        intent.putExtra("folder_record", item);
        startActivity(intent);
    }

    /**
     * Gives the record a sync id before handing it to the bookmark editor.
     */
    private void openEditFavorite(BookmarkItem item) {
        item.syncId = FavoritesDb.create(item, isLogin());
        Intent intent = new Intent(getActivity(), AddFavoritesActivity.class);
        intent.putExtra("record", item);
        intent.setAction("edit_fav_item_action");
        startActivity(intent);
    }

    /**
     * Passes the selected ids, the current folder as the default target, and the folder items to
     * exclude. RESULT_MOVED on request 100 ends edit mode and reloads.
     */
    private void moveSelected() {
        ArrayList<Integer> ids = favoritesAdapter.getSelectedIds();
        Intent intent = new Intent(getActivity(), FavoritesMoveActivity.class);
        intent.setAction("action.type_move");
        intent.putExtra("default_checked", parentId);
        intent.putExtra("need_move_record", ids);
        intent.putExtra("extra_ignore_folder", favoritesAdapter.getFolderItems());
        startActivityForResult(intent, 100);
    }

    /**
     * Logged-in list path: queries the cloud store by parent, or by word when a key is set.
     * Results go to onBookmarkDataQueryEnd with the key, so search batches are matched to their
     * word. In the root with no key, a second task builds the news (type 6) and PC (type 5)
     * entries and hands them to the adapter's setSelectedItems.
     */
    private void loadBookmarks(int pid, String key) {
        BusyTaskHelper.runner.run(new BusyTask.TaskBuilder().task(new BusyAsyncTask<Object, Object, ArrayList<BookmarkItem>>(pid, key) {
            @Override
            protected ArrayList<BookmarkItem> doInBackground(Object[] objects) {
                return queryOnline(((Integer) objects[0]).intValue(), (String) objects[1]);
            }

            @Override
            protected void onPostExecute(ArrayList<BookmarkItem> result) {
                onResult(result);
            }

            protected void onResult(ArrayList<BookmarkItem> result) {
                onBookmarkDataQueryEnd(result, key);
            }
        }).taskId(taskIdOnline).lifecycle(BusyTask.Lifecycle.ALONE_LIFE).executor(new ExecutorBuilder().from(this)).build());

        if (isRootFolder && TextUtils.isEmpty(key))
            BusyTaskHelper.runner.run(new BusyTask.TaskBuilder().task(new BusyAsyncTask<Object, Object, List<BookmarkItem>>() {
                @Override
                protected List<BookmarkItem> doInBackground(@NotNull Object[] objects) {
                    return query(objects);
                }

                @Override
                protected void onPostExecute(List<BookmarkItem> result) {
                    onResult(result);
                }

                protected List<BookmarkItem> query(@NotNull Object... params) {
                    ArrayList<BookmarkItem> items = new ArrayList<>();
                    // The PC entry appears only when there are online items under parent 0. Its
                    // childCount is their number, and source 1 keeps it out of selection and long
                    // press.
                    List<BookmarkItem> pcItems = getOnlineItems(0);
                    BookmarkItem newsFolder = getDefaultFolder();
                    if (pcItems != null && pcItems.size() > 0) {
                        // type 5 is the folder holding the PC bookmarks
                        BookmarkItem pcFolder = new BookmarkItem(0, AppContext.get().getString(R.string.fav_pc_bookmarks), null, 5);
                        pcFolder.childCount = pcItems.size();
                        pcFolder.source = 1;
                        if (newsFolder != null)
                            items.add(newsFolder);
                        items.add(pcFolder);
                    } else if (newsFolder != null)
                        items.add(newsFolder);
                    return items;
                }

                protected void onResult(List<BookmarkItem> result) {
                    favoritesAdapter.setSelectedItems(result);
                }
            }).executor(new ExecutorBuilder().from(this)).lifecycle(BusyTask.Lifecycle.ALONE_LIFE).taskId(taskIdDefault).build());
    }

    /**
     * PC folder path: items are read online by parent, and onOnlineQueryEnd marks them source 1.
     */
    private void loadOnlineByParent(int pid) {
        BusyTaskHelper.runner.run(new BusyAsyncTask<Integer, Void, ArrayList<BookmarkItem>>(new Integer[]{pid}) {
            @Override
            protected ArrayList<BookmarkItem> doInBackground(Integer... integers) {
                return getOnlineItems(integers[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<BookmarkItem> result) {
                onOnlineQueryEnd(result, "");
            }
        });
    }

    /**
     * Online part of a logged-in search. The results are marked source 1 and matched against the
     * key.
     */
    private void loadOnlineBySearch(final String key) {
        BusyTaskHelper.runner.run(new BusyAsyncTask<String, Void, ArrayList<BookmarkItem>>(new String[]{key}) {
            @Override
            protected ArrayList<BookmarkItem> doInBackground(String... strings) {
                return queryOnlineSearch(strings[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<BookmarkItem> result) {
                onOnlineQueryEnd(result, key);
            }
        });
    }

    /**
     * Local database path, used when logged out and for every search. Results reach
     * onBookmarkDataQueryEnd with the key. In the root with no key, a second task supplies only
     * the news entry, or an empty list when there is none.
     */
    private void loadLocalBookmarks(int pid, String key) {
        BusyTaskHelper.runner.run(new BusyTask.TaskBuilder().task(new BusyAsyncTask<Object, Object, List<BookmarkItem>>(pid, key) {
            @Override
            protected List<BookmarkItem> doInBackground(Object[] objects) {
                return query(objects);
            }

            @Override
            protected void onPostExecute(List<BookmarkItem> result) {
                onResult(result);
            }

            protected List<BookmarkItem> query(Object... params) {
                return FavoritesDb.queryByParent(AppContext.get(), ((Integer) params[0]).intValue(), (String) params[1]);
            }

            protected void onResult(List<BookmarkItem> result) {
                LogUtils.Logger.info(TAG, "onBookmarkDataQueryEnd word by local =" + key
                        + ", currentword=" + searchWord + ", datasize=" + (result != null ? result.size() : null));
                onBookmarkDataQueryEnd(result, key);
            }
        }).taskId(taskIdLocal).lifecycle(BusyTask.Lifecycle.ALONE_EXECUTE).executor(new ExecutorBuilder().from(getActivity())).build());

        if (isRootFolder && TextUtils.isEmpty(key))
            BusyTaskHelper.runner.run(new BusyTask.TaskBuilder().task(new BusyAsyncTask<Object, Object, BookmarkItem>() {
                @Override
                protected BookmarkItem doInBackground(@NotNull Object[] objects) {
                    return query(objects);
                }

                @Override
                protected void onPostExecute(BookmarkItem result) {
                    onResult(result);
                }

                protected BookmarkItem query(@NotNull Object... params) {
                    return getDefaultFolder();
                }

                protected void onResult(BookmarkItem result) {
                    List<BookmarkItem> onlineItems = new ArrayList<>();
                    if (result != null)
                        onlineItems.add(result);
                    favoritesAdapter.setSelectedItems(onlineItems);
                }
            }).taskId(taskIdDefault).lifecycle(BusyTask.Lifecycle.ALONE_LIFE).executor(new ExecutorBuilder().from(getActivity())).build());
    }

    /**
     * Returns a news entry (type 6) whose childCount is the number of children of the folder found
     * by the R.string.ys title. The lookup uses the cloud store when logged in and the local
     * database otherwise. It returns null when that folder's id is not above 0 or the folder has
     * no children.
     */
    private BookmarkItem getDefaultFolder() {
        List<BookmarkItem> onlineSysxItems = new ArrayList<>();
        List<BookmarkItem> bookmarkSysxItems = new ArrayList<>();
        if (UserCenterManager.session.isLoggedIn()) {
            SQLiteDatabase database = CloudBookmarkStore.forUser(UserCenterManager.session.getUser()).getDatabase();
            CloudBookmarkStore.forUser(UserCenterManager.session.getUser());
            int newsId = CloudBookmarkStore.findFolderId(database, AppContext.get().getString(R.string.ys), 0);
            if (newsId > 0)
                bookmarkSysxItems = CloudBookmarkStore.forUser(UserCenterManager.session.getUser()).query(AppContext.get(), "" + newsId, "");
        } else {
            int newsId = FavoritesDb.findFolderId(AppContext.get(), AppContext.get().getString(R.string.ys), 0);
            if (newsId > 0)
                bookmarkSysxItems = FavoritesDb.queryChildren("" + newsId, null);
        }


        int subItemCount = bookmarkSysxItems.size();
        if (subItemCount <= 0)
            return null;

        // type 6 is the news favorites folder
        BookmarkItem folder = new BookmarkItem(0, AppContext.get().getString(R.string.o6), null, 6);
        folder.childCount = subItemCount;
        return folder;
    }

    /**
     * When logged in, all changed items go to the cloud store in one saveAll call. Otherwise each
     * item's pos and last_modify_time are written by _id into the bookmarks table inside one
     * transaction. An exception leaves the transaction unmarked, so endTransaction rolls it back.
     * Nothing is written when the map is null or empty or when there is no database helper.
     */
    public void saveOrder(final HashMap<Integer, BookmarkItem> changedItems) {
        if (changedItems == null || changedItems.isEmpty())
            return;

        if (isLogin()) {
            ArrayList<BookmarkItem> items = new ArrayList<>();
            for (BookmarkItem item : changedItems.values()) {
                items.add(item);
            }
            CloudBookmarkStore.forUser(UserCenterManager.session.getUser()).saveAll(items);
        } else {
            SQLiteDatabase db = null;
            if (BrowserProvider.dbHelper != null) db = BrowserProvider.dbHelper.getWritableDatabase();
            if (db != null)
                try {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();

                    for (BookmarkItem item : changedItems.values()) {
                        values.clear();

                        String selection = "_id = ?";
                        values.put("pos", item.position);
                        values.put("last_modify_time", System.currentTimeMillis());

                        db.update("bookmarks", values, selection, new String[]{"" + item.id});

                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    db.endTransaction();
                }
        }
    }

    /**
     * Cloud store query, run only for a user with a non-empty id. An empty key lists the folder
     * and any other key searches by word. Otherwise it returns an empty list.
     */
    private ArrayList<BookmarkItem> queryOnline(int pid, String key) {
        UserInfo userInfo = UserCenterManager.session.getUser();
        if (userInfo == null)
            return new ArrayList<>();

        if (TextUtils.isEmpty(userInfo.getId()))
            return new ArrayList<>();

        if (TextUtils.isEmpty(key))
            return CloudBookmarkStore.forUser(userInfo).queryByParent(AppContext.get(), pid);
        else
            return CloudBookmarkStore.forUser(userInfo).searchByWord(AppContext.get(), key);
    }

    /**
     * Online items under one parent, or an empty list when logged out.
     */
    private ArrayList<BookmarkItem> getOnlineItems(int pid) {
        if (UserCenterManager.session.isLoggedIn())
            return CloudBookmarkStore.forUser(UserCenterManager.session.getUser()).queryOnlineByParent(AppContext.get(), pid);
        else
            return new ArrayList<>();
    }

    /**
     * Online search results, or an empty list when logged out.
     */
    private ArrayList<BookmarkItem> queryOnlineSearch(String key) {
        if (UserCenterManager.session.isLoggedIn())
            return CloudBookmarkStore.forUser(UserCenterManager.session.getUser()).queryOnlineBySearch(AppContext.get(), key);
        else
            return new ArrayList<>();
    }

    /**
     * Marks every online item as source 1 before the shared handler runs, so these items cannot be
     * selected and get no long-press menu.
     */
    private void onOnlineQueryEnd(ArrayList<BookmarkItem> list, String key) {
        if (list != null) {
            for (BookmarkItem item: list) {
                item.source = 1;
            }
        }
        LogUtils.Logger.info(TAG, "onBookmarkDataQueryEnd word by online =" + key
                + ", currentword=" + searchWord + ", datasize=" + (list != null ? list.size() : 0));
        onBookmarkDataQueryEnd(list, key);
    }

    /**
     * Shared end point of the list queries, ignored once the fragment is detached. In the root,
     * the real folder titled R.string.ys is removed, because the news entry stands in for it. A
     * batch whose keyword equals the current non-empty word is appended to the search results.
     * Other keyed batches are dropped, and keyless batches replace the list.
     */
    private void onBookmarkDataQueryEnd(List<BookmarkItem> result, String keyword) {
        if (!isAdded())
            return;

        if (isRootFolder) {
            Iterator<BookmarkItem> item = result.iterator();
            while (item.hasNext()) {
                BookmarkItem bookmark = item.next();
                if (isRootFolder && bookmark.type == 1 && bookmark.title.equals(getString(R.string.ys)))
                    item.remove();
            }
        }

        if (!TextUtils.isEmpty(searchWord) && searchWord.equals(keyword)) {
            appendSearchResults(result);
            return;
        }
        // A search's results that arrive after its word was changed are stale, not the folder's contents.
        if (!TextUtils.isEmpty(keyword))
            return;

        // After a folder load the list is replaced and any pending ordering runs once. The edit
        // button and the bottom bar then follow whether the list is empty.
        boolean noRecords = result == null || result.size() == 0;
        favoritesAdapter.setFilteredItems(result, "");

        // Cleared before scheduling, so later loads do not repeat the ordering.
        if (pendingSync) {
            pendingSync = false;
            BusyTaskHelper.runner.runDelayed(new Runnable() {
                @Override
                public void run() {
                    setTopEnabled(true, -1, false);
                }
            }, 300L);
        }

        if (noRecords && favoritesAdapter.isHeaderShown()) {
            // shrink the header by the footer's height when the list is empty
            int headerHeight = favoritesAdapter.getHeaderView().getHeight();
            ViewGroup.LayoutParams layoutParams = favoritesAdapter.getHeaderView().getLayoutParams();
            // For example, a 300 px header and a 120 px footer leave a 180 px header.
            layoutParams.height = headerHeight - favoritesAdapter.getFooterView().getHeight();
            favoritesAdapter.getHeaderView().setLayoutParams(layoutParams);
        }
        // Each folder load makes the empty view visible again; appendSearchResults hides it for an
        // empty batch.
        emptyView.setVisibility(View.VISIBLE);
        setEnabledAlpha(editTextView, !noRecords);

        if (isPcFold)
            footerView.setVisibility(View.GONE);
        else {
            if (!fromGridSite)
                footerView.setVisibility(View.VISIBLE);

            // While editing, move and delete are re-enabled from the current selection.
            if (favoritesAdapter.isEditing()) {
                setEnabledAlpha(moveTextView, favoritesAdapter.hasSelectableChecked());
                setEnabledAlpha(deleteTextView, favoritesAdapter.hasSelectableChecked());
                if (favoritesAdapter.getSelectedCount() > 0)
                    deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + favoritesAdapter.getSelectedCount() + ")");
                else
                    deleteTextView.setText(R.string.p5);
            }
        }
    }

    /**
     * Adds the batch to the gathered results and shows all of them with the current word. An empty
     * batch hides the empty view.
     */
    private void appendSearchResults(List<BookmarkItem> result) {
        searchResults.addAll(result);
        favoritesAdapter.setFilteredItems(searchResults, searchWord);
        if (result == null || result.size() == 0) {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the list path: local when logged out, online by parent in the PC folder, and the cloud
     * store otherwise. Does nothing once detached from the activity.
     */
    private void loadFavorites(int parentId) {
        if (getActivity() == null)
            return;
        if (!isLogin())
            loadLocalBookmarks(parentId, "");
        else if (isFromPcFold())
            loadOnlineByParent(parentId);
        else
            loadBookmarks(parentId, "");
    }

    /**
     * A logged-in search starts three queries (local, online and cloud store), each appending to
     * searchResults while its word still matches. When logged out, only the local query runs.
     */
    private void searchFavorites(int parentId, String key) {
        if (getActivity() == null)
            return;
        loadLocalBookmarks(parentId, key);
        if (isLogin()) {
            loadOnlineBySearch(key);
            loadBookmarks(parentId, key);
        }
    }

    public boolean isRootFolder() {
        return isRootFolder;
    }

    private boolean isFromPcFold() {
        return isPcFold;
    }

    /**
     * Request codes are 100 move, 102 new folder, 104 news folder, 50 export and 0 import. Each is
     * checked together with its expected result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 100 && resultCode == FolderSelectPopup.RESULT_MOVED) {
            exitEditMode();
            deleteCallback.onResult(true);
        } else if (102 == requestCode && FavoritesFolderActivity.RESULT_SAVED == resultCode) {
            exitEditMode();
        } else if (104 == requestCode && 105 == resultCode) {
            deleteCallback.onResult(true);
        } else if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            final ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setUpdateMsg(R.string.o1);
            progress.showOnce("FAVORITEANDHISTORY");

            String filename = intent.getStringExtra("key_filename");
            String filepath = intent.getStringExtra("key_filepath");
            // The path is directory + separator + name + BookmarkTransfer.FILE_SUFFIX; for
            // example, directory D and name N give D/N followed by the suffix.
            String path = filepath + File.separator + filename + BookmarkTransfer.FILE_SUFFIX;
            BookmarkTransfer.exportTo(path, new BookmarkTransfer.Callback() {
                @Override
                public void onSuccess() {
                    finishImport(progress, AppContext.get().getString(R.string.fav_export_done), false);
                }

                @Override
                public void onFailure() {
                    finishImport(progress, AppContext.get().getString(R.string.fav_export_failed), false);
                }

                @Override
                public void onInvalidFormat() {
                    finishImport(progress, AppContext.get().getString(R.string.fav_export_failed), false);
                }
            });

        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String path = intent.getStringExtra("dir");
            if (TextUtils.isEmpty(path))
                return;

            final ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setUpdateMsg(R.string.t4);
            progress.showOnce("FAVORITEANDHISTORY");

            // Only a successful import triggers a refresh; export never does. Every outcome closes
            // the progress dialog and leaves edit mode.
            BookmarkTransfer.importFrom(getContext(), path, new BookmarkTransfer.Callback() {
                @Override
                public void onSuccess() {
                    finishImport(progress, AppContext.get().getString(R.string.fav_import_done), true);
                }

                @Override
                public void onFailure() {
                    finishImport(progress, AppContext.get().getString(R.string.fav_import_failed), false);
                }

                @Override
                public void onInvalidFormat() {
                    finishImport(progress, "文件格式不支持", false);
                }
            });
        }
    }

    /**
     * Posts the result to the UI thread through runOnUi, so transfer callbacks can update the
     * dialog and show the toast.
     */
    private void finishImport(final ProgressDialog progress, final String message, final boolean refresh) {
        BusyTaskHelper.runner.runOnUi(() -> showImportResult(progress, message, refresh));
    }

    /**
     * The toast and the broadcast need a context and are skipped after detach. The dialog is
     * dismissed and edit mode is left in every case.
     */
    private void showImportResult(ProgressDialog progress, String message, boolean refresh) {
        progress.dismiss();
        if (getContext() != null) {
            ToastHelper.get().show(getContext(), message);
            if(refresh) {
                Intent intent = new Intent("fav_data_changed_receiver");
                getContext().sendBroadcast(intent);
            }
        }
        exitEditMode();
    }

    /**
     * Stops a running user sync, unregisters the receiver and the theme listener, and clears
     * viewCreated so later exitEditMode calls skip view updates.
     */
    @Override
    public void onDestroyView() {
        stopSync();
        if (getActivity()!= null) getActivity().unregisterReceiver(favDataReceiver);
        ThemeModeManager.unregister(this);
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * The local flag and the store's syncing flag are cleared only when the session status is 1.
     */
    private void stopSync() {
        if (UserCenterManager.session.getStatus() == 1) {
            syncing = false;
            CloudBookmarkStore.setSyncing(AppContext.get(), false);
        }
    }

    /**
     * Callbacks from the user center. The delete button is visible only in edit mode, so the login
     * views are refreshed only outside it.
     */
    private UserCenterManager.Listener userCenterListener = new UserCenterManager.Listener() {
        @Override
        public void onSyncEvent(int event, boolean dataChanged) {
            if (deleteTextView != null && deleteTextView.getVisibility() != View.VISIBLE)
                updateLoginViews(false);
        }

        @Override
        public void onSyncEnd(int resultCode) {
            if (deleteTextView != null && deleteTextView.getVisibility() != View.VISIBLE)
                updateLoginViews(false);
            loadFavorites(parentId);
        }

        @Override
        public void onSyncDone(boolean dataChanged) {
            // Only a sync started from this screen records its time and shows the done icon, which
            // resets to idle after 2000 ms. Any sync that changed data reloads the list.
            if (syncing) {
                AppSettings.BrowserSettings.setLastSyncTime(formatNowTime());
                syncIconView.setVisibility(View.VISIBLE);
                syncProgressBar.setVisibility(View.GONE);
                syncIconView.setImageResource(R.drawable.a6x);
                syncIconView.setTag(2);

                BusyTaskHelper.runner.runDelayed(2000L, getActivity(), new Function0() {
                    @Override
                    public Object invoke() {
                        return resetIcon();
                    }

                    private Unit resetIcon() {
                        syncIconView.setImageResource(R.drawable.a83);
                        syncIconView.setTag(1);
                        return null;
                    }
                });
            }
            if (dataChanged)
                loadFavorites(parentId);
        }

        @Override
        public void onSyncFailed(int event) {
            // A failure shows the failed icon whether or not this screen started the sync, then
            // returns to idle after 2000 ms.
            syncIconView.setVisibility(View.VISIBLE);
            syncProgressBar.setVisibility(View.GONE);
            syncIconView.setImageResource(R.drawable.a84);
            syncIconView.setTag(3);

            BusyTaskHelper.runner.runDelayed(2000L, getActivity(), new Function0() {
                @Override
                public Object invoke() {
                    return resetIcon();
                }

                private Unit resetIcon() {
                    syncIconView.setImageResource(R.drawable.a83);
                    syncIconView.setTag(1);
                    return null;
                }
            });
        }

    };

    /**
     * Formats the current time in the default locale as two-digit month and day followed by
     * 24-hour hours and minutes.
     */
    private String formatNowTime() {
        long curTime = System.currentTimeMillis();
        // 时间格式化
        String time = new SimpleDateFormat("MM-dd HH:mm")
                .format(new Date(curTime));

        return time;
    }

    /**
     * Hides both the login entry and the cloud layout when editing starts.
     */
    private void hideCloudViews() {
        loginTextView.setVisibility(View.GONE);
        cloudLayout.setVisibility(View.GONE);
    }

    public void setEditModeListener(EditModeListener listener) {
        this.editModeListener = listener;
    }

    /**
     * Restyles the bar and buttons for night or day. It also redraws the sync icon from its tag,
     * so an idle, done or failed state survives the theme change.
     */
    @Override
    public void onThemeChanged(ThemeModel theme) {
        if (theme.isNight()) {
            containerView.setBackgroundResource(R.color.i_);
            titleTextView.setTextColor(getResources().getColor(R.color.ja));
            cloudLayout.setBackgroundResource(R.drawable.ck);
            loginTextView.setTextColor(getResources().getColorStateList(R.color.v_));
            loginTextView.setBackgroundResource(R.drawable.ck);
            editTextView.setTextColor(getResources().getColor(R.color.ja));
            editTextView.setBackgroundResource(R.drawable.ck);
            selectAllTextView.setTextColor(getResources().getColorStateList(R.color.vl));
            selectAllTextView.setBackgroundResource(R.drawable.ck);
            syncTextView.setTextColor(getResources().getColorStateList(R.color.v_));
            syncTextView.setBackgroundResource(R.drawable.ck);
            moveTextView.setTextColor(getResources().getColor(R.color.ja));
            moveTextView.setBackgroundResource(R.drawable.ck);
            deleteTextView.setTextColor(getResources().getColor(R.color.j0));
            deleteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.a6z, 0, 0);
            deleteTextView.setBackgroundResource(R.drawable.ck);
            newFolderTextView.setTextColor(getResources().getColorStateList(R.color.v_));
            newFolderTextView.setBackgroundResource(R.drawable.ck);
            topTextView.setTextColor(getResources().getColorStateList(R.color.vl));
            topTextView.setBackgroundResource(R.drawable.ck);
            dividerView.setBackgroundColor(getResources().getColor(R.color.i7));
        } else {
            containerView.setBackgroundResource(R.color.i9);
            titleTextView.setTextColor(getResources().getColorStateList(R.color.j_));
            editTextView.setTextColor(getResources().getColor(R.color.j_));
            editTextView.setBackgroundResource(R.drawable.cj);
            cloudLayout.setBackgroundResource(R.drawable.cj);
            loginTextView.setTextColor(getResources().getColorStateList(R.color.v9));
            loginTextView.setBackgroundResource(R.drawable.cj);

            selectAllTextView.setTextColor(getResources().getColorStateList(R.color.vk));
            selectAllTextView.setBackgroundResource(R.drawable.cj);

            syncTextView.setTextColor(getResources().getColorStateList(R.color.v9));
            syncTextView.setBackgroundResource(R.drawable.cj);

            moveTextView.setTextColor(getResources().getColor(R.color.j_));
            moveTextView.setBackgroundResource(R.drawable.cj);

            deleteTextView.setTextColor(getResources().getColor(R.color.iz));
            deleteTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.a6y, 0, 0);
            deleteTextView.setBackgroundResource(R.drawable.cj);

            newFolderTextView.setTextColor(getResources().getColorStateList(R.color.v9));
            newFolderTextView.setBackgroundResource(R.drawable.cj);

            topTextView.setTextColor(getResources().getColorStateList(R.color.vk));
            topTextView.setBackgroundResource(R.drawable.cj);

            dividerView.setBackgroundColor(getResources().getColor(R.color.i6));
        }
        switch ((Integer) syncIconView.getTag()) {
            case 1:
                syncIconView.setImageResource(R.drawable.a83);
                break;
            case 2:
                syncIconView.setImageResource(R.drawable.a6x);
                break;
            case 3:
                syncIconView.setImageResource(R.drawable.a84);
                break;
            default:
                break;
        }
    }

    /**
     * Receives true when edit mode starts and false when it ends.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean editEnabled);
    }
}
