/*
 * Shows one folder level of saved bookmarks and folders in a list, read either from the local
 * FavoritesDb or, when a sync mode is set, from the signed-in user's CloudBookmarkStore. Users can
 * open, select, delete, move, create and clear entries, and can start a cloud sync. The host
 * activity's intent supplies the folder id, channel and root flag; loadFavorites queries and sorts
 * rows on a background task, and onDataLoaded pushes them into FavHisAdapter and recomputes the
 * footer buttons. Edit mode is shared UI state toggled by enterEditMode and exitEditMode: it flips
 * the adapter's mode, swaps which footer buttons are visible, hides the cloud bar and is reported
 * to an optional EditModeListener. Login, cloud-status and broadcast callbacks trigger reloads,
 * while the sync icon's view tag and the syncing flag follow one sync from button press to success
 * or failure.
 */
package com.qihoo.browser.browser.favhis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.doria.busy.BusyAsyncTask;
import com.doria.busy.BusyTask;
import com.doria.busy.BusyTaskHelper;
import com.doria.lifecycle.ExecutorBuilder;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.activity.FavoritesFolderActivity;
import com.qihoo.browser.activity.FavoritesMoveActivity;
import com.qihoo.browser.activity.NewsFavoriteActivity;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.cloud.CloudBookmarkStore;
import com.qihoo.browser.browser.stats.StatsReporter;
import com.qihoo.browser.browser.usercenter.LoginLauncher;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.browser.usercenter.UserInfo;
import com.qihoo.browser.coffer.DividerItemDecoration;
import com.qihoo.browser.coffer.ScrollTouchHelper;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.dialog.ActionListener;
import com.qihoo.browser.dialog.DialogUtil;
import com.qihoo.browser.dialog.OptionPopup;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.dotting.DottingUtil;
import com.qihoo.browser.homepage.news.NewsScreenLockHelper;
import com.qihoo.browser.homepage.news.NewsUrlHelper;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.ThemeChangeListener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.common.base.net.NetworkUtils;
import com.qihoo.lucifer.BaseQuickAdapter;
import com.qihoo360.newssdk.core.scene.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.view.action.NewsPageLauncher;
import com.truefruit.browser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The fragment is itself the click handler for every footer and cloud-bar control, so onClick
 * dispatches on view id; as ThemeChangeListener it recolours those same controls when night mode
 * flips.
 */
public class FavoritesHistoryFragment extends Fragment implements View.OnClickListener, ThemeChangeListener {

    /**
     * Created once when the class loads and shared by all instances, so every load submitted by
     * loadFavorites carries the same BusyTask type.
     */
    private static final int busyTaskType = BusyTask.Companion.newTaskType();
    private View rootView;
    private View contentView;
    private View footerView;
    private RecyclerView recyclerView;
    private FavHisAdapter adapter;
    /**
     * Id of the folder whose children are listed; it starts from the intent extra (0 when absent)
     * and is replaced at the root when the cloud status changes.
     */
    private int parentId;
    /**
     * Also sets the move rule: at the root the move button needs isPartialSelection, elsewhere any
     * selection is enough.
     */
    private boolean isRootLevel;  //是否是根目录

    /**
     * Used as the adapter category and to pick the footer mode; a missing or empty intent value
     * falls back to youlike, and the channels duanzi and beauty turn the new-folder button into
     * the p4 action when edit mode ends.
     */
    private String channel = "youlike";
    private EditModeListener editModeListener;
    /**
     * Last ACTION_DOWN position inside the RecyclerView, recorded by the item touch listener and
     * used to place the long-press popup.
     */
    private Point touchPoint = new Point();

    // 底部 Views
    private TextView editTextView;
    private TextView selectAllTextView;
    private TextView deleteTextView;
    private TextView moveTextView;
    private TextView newFolderTextView;
    private TextView emptyTextView;

    // Cloud Bar Views
    private LinearLayout cloudSyncLayout;
    private ImageView syncIconView;
    private TextView cloudTitleText;
    private TextView loginTextView;
    private TextView doneTextView;
    private View dividerView;

    // Animation
    private ObjectAnimator rotateAnimator;

    /**
     * Set when a sync is started from the cloud bar and cleared by the next login-state callback,
     * a cloud task failure or onDestroy; onLoginStateChanged treats its callback as sync
     * completion only while this is true.
     */
    private boolean syncing;

    /**
     * Notified with true by enterEditMode and with false by exitEditMode, each time before the
     * adapter changes mode.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean isEditMode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hc, null);
        // Reads the folder id, channel and root flag from the host activity's intent, so the
        // fragment relies on that activity carrying these extras; parentId defaults to 0 and the
        // root flag to true.
        Intent mIntent = getActivity().getIntent();
        parentId = mIntent.getIntExtra("INTENT_KEY_PARENT_ID", 0);
        channel = mIntent.getStringExtra("INTENT_KEY_CHANNEL");
        isRootLevel = mIntent.getBooleanExtra("INTENT_KEY_IS_ROOT", true);
        if (TextUtils.isEmpty(channel)) {
            channel = "youlike";
        }
        initViews(rootView);
        // Views must exist before the first load because onDataLoaded writes to the adapter and
        // footer; passing true for isFirstEnter skips setting the activity result.
        loadFavorites(true, parentId + "", null);
        return rootView;
    }

    private void initViews(View view) {
        contentView = view.findViewById(R.id.i6);
        footerView = view.findViewById(R.id.a0_);
        recyclerView = (RecyclerView) view.findViewById(R.id.a08);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPoint.set((int) e.getX(), (int) e.getY());
                }
                return false;
            }
        });
        dividerView = view.findViewById(R.id.gb);

        adapter = new FavHisAdapter(null);
        adapter.setCategory(channel);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);
        // The divider decoration is added, and handed to ScrollTouchHelper, only when day mode is
        // active at creation; onThemeChanged does not add or remove it later.
        ScrollTouchHelper scrollTouchHelper = ScrollTouchHelper.create(recyclerView, null);
        recyclerView.setOnTouchListener(scrollTouchHelper);
        if (!ThemeModeManager.getInstance().isNightMode()) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration();
            scrollTouchHelper.setItemDecoration(dividerItemDecoration);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        View emptyParent = LayoutInflater.from(getContext()).inflate(R.layout.e0, null);
        emptyTextView = (TextView) emptyParent.findViewById(R.id.tv_no_favourite);
        adapter.setEmptyView(emptyParent);
        adapter.bindToRecyclerView(recyclerView);

        // Cloud Bar Setup
        cloudSyncLayout = (LinearLayout) view.findViewById(R.id.zi);
        cloudSyncLayout.setOnClickListener(this);
        syncIconView = (ImageView) view.findViewById(R.id.zj);
        // 同步图标状态: 1 空闲, 2 同步成功, 3 同步失败
        syncIconView.setTag(1);
        cloudTitleText = (TextView) view.findViewById(R.id.zl);
        loginTextView = (TextView) view.findViewById(R.id.zm);
        loginTextView.setText(R.string.fr);
        loginTextView.setOnClickListener(this);
        doneTextView = (TextView) view.findViewById(R.id.hh);
        doneTextView.setText(R.string.pz);
        doneTextView.setOnClickListener(this);
        // The done button belongs to edit mode only, so it starts hidden.
        doneTextView.setVisibility(View.GONE);

        // -------------- Footer Setup --------------------
        editTextView = (TextView) view.findViewById(R.id.zp);
        editTextView.setText(R.string.p6);
        editTextView.setOnClickListener(this);
        // Edit stays disabled until onDataLoaded receives at least one row.
        editTextView.setEnabled(false);
        selectAllTextView = (TextView) view.findViewById(R.id.hf);
        selectAllTextView.setText(R.string.p9);
        selectAllTextView.setOnClickListener(this);
        deleteTextView = (TextView) view.findViewById(R.id.hg);
        deleteTextView.setText(R.string.p5);
        deleteTextView.setOnClickListener(this);
        moveTextView = (TextView) view.findViewById(R.id.zq);
        moveTextView.setText(R.string.p7);
        moveTextView.setOnClickListener(this);
        newFolderTextView = (TextView) view.findViewById(R.id.zo);
        newFolderTextView.setText(R.string.p8);
        newFolderTextView.setOnClickListener(this);

        // set fragment default mode
        editTextView.setVisibility(View.VISIBLE);
        newFolderTextView.setText(R.string.p8);
        selectAllTextView.setVisibility(View.GONE);
        deleteTextView.setVisibility(View.GONE);
        moveTextView.setVisibility(View.GONE);

        // Shows either the login entry or the sync bar according to the current login state.
        updateCloudBarVisibility();
        // Any broadcast with this action reloads the current folder; the matching unregister
        // happens in onDestroy.
        getActivity().registerReceiver(favDataReceiver, new IntentFilter("fav_data_changed_receiver"));
    }

    /**
     * Disabled views are dimmed to 30% opacity as well as made unclickable, so their state is
     * visible in the footer.
     */
    private void setEnabledWithAlpha(View view, boolean enabled) {
        view.setAlpha(enabled ? 1.0f : 0.3f);
        view.setEnabled(enabled);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Login and cloud callbacks are delivered on the main thread and cancelled before this
        // fragment's OnDestroy event, alongside the explicit removal in onDestroy.
        UserCenterManager.Companion.addLoginStateListener(loginStateListener,
                new ExecutorBuilder().bind(this).cancelOn(ExecutorBuilder.LifeEvent.Before.Companion.of(ExecutorBuilder.LifeEvent.OnDestroy.INSTANCE)),
                BusyTask.ThreadMode.MAIN);
        ThemeModeManager.getInstance().addThemeListener(this, true);
    }

    private BroadcastReceiver favDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes false for isFirstEnter, so a broadcast-driven reload also sets result 105 on
            // the host activity.
            loadFavorites(false, parentId + "", null);
        }
    };
    /**
     * Every callback here touches views, which is why the listener is registered with the
     * main-thread mode in onViewCreated.
     */
    private UserCenterManager.LoginStateListener loginStateListener = new UserCenterManager.LoginStateListener() {
        @Override
        public void onCloudStatusChanged(int oldState, boolean isSyncOn) {
            // The cloud bar is refreshed only while the delete button is hidden, which here means
            // edit mode is off; in edit mode hideCloudBar keeps it hidden until exitEditMode
            // restores it.
            if (null != deleteTextView) {
                if (deleteTextView.getVisibility() != View.VISIBLE) {
                    updateCloudBarVisibility();
                }
            }
            // The reload below needs getString and the activity, so it stops once the fragment is
            // no longer added.
            if (!isAdded())
                return;
            // Signed in or out, the rows come from the other store: at the root, its news folder.
            if (isRootLevel) {
                // Looks up the folder named by R.string.ys under parent 0 and writes the id back
                // into the activity intent, so a later onCreateView reads the new id instead of
                // the old one.
                parentId = FavoritesDb.findFolderId(getContext(), getString(R.string.ys), 0);
                getActivity().getIntent().putExtra("INTENT_KEY_PARENT_ID", parentId);
            }
            loadFavorites(false, parentId + "", null);
        }

        @Override
        public void onCloudTaskChanged(int taskType) {
            // Same edit-mode guard as onCloudStatusChanged; here only the bar visibility changes
            // and nothing is reloaded.
            if (null != deleteTextView) {
                if (deleteTextView.getVisibility() != View.VISIBLE) {
                    updateCloudBarVisibility();
                }
            }
        }

        @Override
        public void onLoginStateChanged(boolean isLoggedIn) {
            if (syncing) {
                // This sync has ended; a later login change is not one.
                syncing = false;
                // Stores the completion time as month-day hour:minute without a year, using
                // formatCurrentTime.
                AppSettings.INSTANCE.setCloudSyncTime(formatCurrentTime());
                if (null != rotateAnimator && rotateAnimator.isRunning()) {
                    // end() jumps the rotation to its final 360 degrees, which looks the same as
                    // 0, so the icon stops upright.
                    rotateAnimator.end();
                }
                syncIconView.setImageResource(R.drawable.a6x);
                // Tag 2 blocks new sync clicks, which require tag 1, until the delayed task resets
                // the icon to idle after 2000 ms; the delay is posted with the host activity
                // passed to BusyTaskHelper.
                syncIconView.setTag(2);
                BusyTaskHelper.INSTANCE.postDelayed(2000L, getActivity(), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        syncIconView.setImageResource(R.drawable.a83);
                        syncIconView.setTag(1);
                        return null;
                    }
                });
            }
        }

        @Override
        public void onCloudTaskFailed(int taskType) {
            // Runs with no check of syncing: it clears the flag, stops any spin and shows the
            // failure icon with tag 3 for 2000 ms, during which cloud-bar clicks are ignored.
            syncing = false;
            if (null != rotateAnimator && rotateAnimator.isRunning()) {
                rotateAnimator.end();
            }
            syncIconView.setImageResource(R.drawable.a84);
            syncIconView.setTag(3);
            BusyTaskHelper.INSTANCE.postDelayed(2000L, getActivity(), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    syncIconView.setImageResource(R.drawable.a83);
                    syncIconView.setTag(1);
                    return null;
                }
            });
        }
    };

    private BaseQuickAdapter.OnItemLongClickListener itemLongClickListener = new BaseQuickAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            // The item is read before the edit-mode check; in edit mode false is returned, so the
            // long press is not consumed and no popup appears.
            final BookmarkItem item = FavoritesHistoryFragment.this.adapter.getItem(position);
            if (FavoritesHistoryFragment.this.adapter.isEditMode()) {
                return false;
            }
            // loc stays at 0,0 when view is null, and the popup then falls back to the touch y.
            // Example: a row whose top is at screen y 640 puts the popup at touch x and 640; with
            // loc[1] equal to 0 it uses touchPoint.y.
            int[] loc = new int[2];
            if (null != view) {
                view.getLocationOnScreen(loc);
            }
            OptionPopup popup = new OptionPopup(getContext());
            // The two option ids are only compared in the switch below: the first deletes this one
            // row, the second enters edit mode.
            popup.addOption(R.string.a63, 34406403);
            popup.addOption(R.string.a66, 34406405);
            popup.setActionListener(new ActionListener() {
                @Override
                public void onAction(int optionId, Object data) {
                    switch (optionId) {
                        case 34406403:
                            // The single item is wrapped in a list because deleteRecords takes a
                            // list; the folder reloads only when deletion reports true.
                            List<BookmarkItem> list = new ArrayList<>();
                            list.add(item);
                            DialogUtil.deleteRecords(getContext(), list, new DialogUtil.BooleanCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if (result) {
                                        loadFavorites(false, parentId + "", null);
                                    }
                                }
                            });
                            break;
                        case 34406405:
                            enterEditMode();
                            break;
                    }
                }
            });
            popup.showAt(touchPoint.x, loc[1] == 0 ? touchPoint.y : loc[1]);
            return true;
        }
    };

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // In edit mode a tap selects a row or edits a folder; outside edit mode the record is
            // opened.
            if (FavoritesHistoryFragment.this.adapter.isEditMode()) {
                BookmarkItem bookmarkItem = FavoritesHistoryFragment.this.adapter.getItem(position);
                // A tap on the x1 toggle itself refreshes the footer from the adapter: the
                // select-all state, the move rule, delete enablement, and a delete label such as
                // the p5 text followed by (3) when three rows are selected.
                if (view.getId() == R.id.x1) {
                    setSelectAllChecked(!FavoritesHistoryFragment.this.adapter.isAllSelected());
                    setEnabledWithAlpha(moveTextView, isRootLevel ? FavoritesHistoryFragment.this.adapter.isPartialSelection() : FavoritesHistoryFragment.this.adapter.hasSelection());
                    setEnabledWithAlpha(deleteTextView, FavoritesHistoryFragment.this.adapter.hasSelection());
                    if (FavoritesHistoryFragment.this.adapter.getSelectedCount() > 0) {
                        deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + FavoritesHistoryFragment.this.adapter.getSelectedCount() + ")");
                    } else {
                        deleteTextView.setText(R.string.p5);
                    }
                } else if (view.getId() == R.id.x7) {
                    // The x7 child opens the folder editor only for folders (type 1); the path is
                    // recomputed for the current sync mode before the record is sent, and the
                    // result returns to onActivityResult as request 102.
                    DottingUtil.onEvent(AppContext.getContext(), "scj_icon_edit");
                    if (bookmarkItem == null) {
                        return;
                    }
                    if (bookmarkItem.type == 1) {
                        // 编辑文件夹
                        bookmarkItem.path = FavoritesDb.getPath(bookmarkItem, isCloudSyncMode());
                        Intent it = new Intent(getActivity(), FavoritesFolderActivity.class);
                        it.setAction("action.edit_folder");
                        it.putExtra("folder_record", bookmarkItem);
                        it.putExtra("intent_from_news", true);
                        FavoritesHistoryFragment.this.adapter.getSelectedTopItems();
                        startActivityForResult(it, 102);
                    }
                } else {
                    ((ToggleButton) view.findViewById(R.id.x1)).toggle();
                    setSelectAllChecked(!FavoritesHistoryFragment.this.adapter.isAllSelected());
                    setEnabledWithAlpha(moveTextView, isRootLevel ? FavoritesHistoryFragment.this.adapter.isPartialSelection() : FavoritesHistoryFragment.this.adapter.hasSelection());
                    setEnabledWithAlpha(deleteTextView, FavoritesHistoryFragment.this.adapter.hasSelection());
                    if (FavoritesHistoryFragment.this.adapter.getSelectedCount() > 0) {
                        deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + FavoritesHistoryFragment.this.adapter.getSelectedCount() + ")");
                    } else {
                        deleteTextView.setText(R.string.p5);
                    }
                }
            } else {
                // record.type is read outside the try below, so only exceptions from the opening
                // paths are caught and printed.
                BookmarkItem record = FavoritesHistoryFragment.this.adapter.getItem(position);
                if (record.type == 0) {
                    // 网页书签
                    try {
                        DottingUtil.onEvent(AppContext.getContext(), "FavoriteHistory_Favorite_News_Item_Click");
                        // Items with source 1 and a stored template open through the template's
                        // scene data. If parsing throws or gives no scene data, they fall back to the
                        // plain bookmark URL.
                        if (1 == record.source && !TextUtils.isEmpty(record.template)) {
                            try {
                                TemplateBase base = TemplateBase.createFromJsonString(record.template);
                                SceneCommData commnData = null;
                                if (base != null) {
                                    commnData = base.getSceneCommData();
                                }
                                if (base != null && commnData != null) {
                                    NewsScreenLockHelper.openNewsDetail((Activity) getContext(), record.url, record.template, commnData);
                                } else {
                                    openBookmarkUrl(record.url);
                                }
                            } catch (Exception e) {
                                openBookmarkUrl(record.url);
                            }
                        } else if (!TextUtils.isEmpty(record.extra) && 1 != record.source) {
                            // Reached when extra is non-empty and source is not 1; the stored
                            // template goes along as the initial template.
                            openNewsUrl(record.url, record.template);
                        } else if (!TextUtils.isEmpty(record.url) && record.url.contains("360sodetail=1")) {
                            // Reached for URLs carrying 360sodetail=1 that matched neither earlier
                            // case.
                            openNewsUrl(record.url, record.template);
                        } else {
                            // 默认
                            openBookmarkUrl(record.url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (record.type == 1) {
                    // 文件夹
                    Intent intent = new Intent();
                    // Folders open a new NewsFavoriteActivity for that folder: the record id
                    // becomes its parent id, the root flag is false, and the channel is fixed to
                    // youlike whatever the current channel is.
                    intent.putExtra("INTENT_KEY_FOLD_NAME", record.title);
                    intent.putExtra("INTENT_KEY_PARENT_ID", record.id);
                    intent.putExtra("INTENT_KEY_IS_ROOT", false);
                    intent.putExtra("INTENT_KEY_CHANNEL", "youlike");
                    DottingUtil.onEvent(AppContext.getContext(), "FavoriteHistory_Favorite_News_Item_Click");
                    intent.setClass(getActivity(), NewsFavoriteActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    private String formatCurrentTime() {
        // Formats the current time in the default time zone and locale as two-digit month and day
        // plus 24-hour hour and minute; no year is included.
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * 根据登录状态切换登录入口与云同步入口的显示
     */
    private void updateCloudBarVisibility() {
        // Exactly one of the two entries is visible: logged out shows the login entry, logged in
        // shows the sync bar.
        if (!UserCenterManager.Companion.isLoggedIn()) {
            loginTextView.setVisibility(View.VISIBLE);
            cloudSyncLayout.setVisibility(View.GONE);
        } else {
            loginTextView.setVisibility(View.GONE);
            cloudSyncLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideCloudBar() {
        // Used in edit mode so that neither cloud control shows; exitEditMode brings one back
        // through updateCloudBarVisibility.
        loginTextView.setVisibility(View.GONE);
        cloudSyncLayout.setVisibility(View.GONE);
    }

    /**
     * 是否是云同步模式
     */
    private boolean isCloudSyncMode() {
        // Any sync mode other than 0 counts; loadFavorites uses the same test to choose the cloud
        // store over the local database.
        return UserCenterManager.Companion.getSyncMode() != 0;
    }

    /**
     * 数据加载完成, 更新列表与底部按钮状态
     */
    private void onDataLoaded(ArrayList<BookmarkItem> items, int parentCount) {
        // The load finishes asynchronously, so the fragment may have been detached in the
        // meantime; the result is then dropped.
        if (!isAdded()) {
            return;
        }
        // 更新数据源
        adapter.setItemCount(parentCount);
        // parentCount is the number of folder rows counted in loadFavorites, and it is handed to
        // the adapter before the new rows.
        adapter.setNewData(items);

        // Edit needs at least one row; the move, delete and delete-label state is recomputed from
        // whatever selection the adapter reports after the new data.
        editTextView.setEnabled(items.size() != 0);
        setEnabledWithAlpha(moveTextView, isRootLevel ? FavoritesHistoryFragment.this.adapter.isPartialSelection() : FavoritesHistoryFragment.this.adapter.hasSelection());
        setEnabledWithAlpha(deleteTextView, FavoritesHistoryFragment.this.adapter.hasSelection());
        if (FavoritesHistoryFragment.this.adapter.getSelectedCount() > 0) {
            deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + FavoritesHistoryFragment.this.adapter.getSelectedCount() + ")");
        } else {
            deleteTextView.setText(R.string.p5);
        }

        // update new folder text view state
        if (getString(R.string.p8).equals(newFolderTextView.getText())) {
            // Under the p8 label the button creates a folder and is always enabled.
            newFolderTextView.setEnabled(true);
        } else if (getString(R.string.p4).equals(newFolderTextView.getText())) {
            // Under the p4 label the button opens the clear dialog, so it is enabled only when the
            // folder has rows.
            newFolderTextView.setEnabled(items.size() == 0 ? false : true);
        }
    }

    private void openBookmarkUrl(String url) {

        // Hands the URL to BrowserActivity as a new tab, with internal_source marking a bookmark,
        // then finishes the host activity; the stat is reported after the switch is requested.
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.setAction("com.qihoo.browser.action.SHORTCUT2");
        intent.setData(Uri.parse(url));
        intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
        intent.putExtra("create_new_tab", true);
        intent.putExtra("internal_source", "internal_source_bookmark");
        startActivity(intent);
        getActivity().finish();

        StatsReporter.INSTANCE.report("open_bookmark", 3L, null);
    }

    private void openNewsUrl(String url, String initialTemplate) {
        try {
            // The bundle stays null when there is no template and the detail-page conditions below
            // fail, and NewsPageLauncher then receives null.
            Bundle bundle = null;
            if (initialTemplate != null) {
                bundle = new Bundle();
                bundle.putString("extra_key_initial_template", initialTemplate);
            }

            // Detail-page mode needs a non-empty URL outside simple mode, plus either a news URL
            // with news detail enabled or a 360sodetail=1 URL with so-detail enabled.
            if (!TextUtils.isEmpty(url) && !AppContext.isSimpleMode()
                    && ((NewsUrlHelper.isNewsUrl(url) && AppSettings.INSTANCE.isNewsDetailEnabled())
                    || (url.contains("360sodetail=1") && AppSettings.INSTANCE.isSoDetailEnabled()))) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("extra_key_page_type", "news_detail_page");
            }
            // Opens from the current top activity when it exists and is not finishing, otherwise
            // from this fragment's context; BrowserActivity is then brought forward with CLEAR_TOP
            // and NEW_TASK, and the host activity finishes.
            NewsPageLauncher.open(AppContext.getTopActivity() != null && !AppContext.getTopActivity().isFinishing() ? AppContext.getTopActivity() : getContext(), url, bundle);
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();

            StatsReporter.INSTANCE.report("open_bookmark", 3L, null);
        } catch (Exception e) {
            // A failure is printed and skips the remaining steps, so the host activity may stay
            // open.
            e.printStackTrace();
        }
    }

    public void setEditModeListener(EditModeListener editModeListener) {
        // Only one listener is held: a later call replaces it, and null stops notifications, since
        // both mode methods check for null.
        this.editModeListener = editModeListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.zp) {
            enterEditMode();
            DottingUtil.onEvent(AppContext.getContext(), "Favorite_Edit_Click");
        } else if (id == R.id.hf) {
            // When not every row is selected this selects all, otherwise it clears the selection;
            // isNotSelected is read before setSelectAllChecked, so the button's state flips to
            // match the new selection.
            if (isNotSelected()) {
                adapter.selectAll();
            } else {
                adapter.unselectAll();
            }
            setSelectAllChecked(!isNotSelected());
            // Same footer refresh as after a row tap.
            setEnabledWithAlpha(moveTextView, isRootLevel ? adapter.isPartialSelection() : adapter.hasSelection());
            setEnabledWithAlpha(deleteTextView, adapter.hasSelection());
            if (adapter.getSelectedCount() > 0) {
                deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + adapter.getSelectedCount() + ")");
            } else {
                deleteTextView.setText(R.string.p5);
            }
        } else if (id == R.id.hg) {
            DottingUtil.onEvent(AppContext.getContext(), "scj_del");
            // Asks for confirmation before anything is deleted; see deleteSelectedItems.
            deleteSelectedItems();
        } else if (id == R.id.zq) {
            DottingUtil.onEvent(AppContext.getContext(), "scj_move");
            moveSelectedItems();
        } else if (id == R.id.zo) {
            // The same button creates a folder under the p8 label and clears the folder under the
            // p4 label; exitEditMode picks the label from the channel.
            if (getString(R.string.p8).equals(newFolderTextView.getText())) {
                DottingUtil.onEvent(AppContext.getContext(), "scj_newfolder");
                // Creating a folder is refused with a toast while a cloud sync runs.
                if (CloudBookmarkStore.isSyncing) {
                    ToastHelper.getInstance().show(getActivity(), R.string.af_);
                    return;
                }
                // A blank folder record carries only the parent, type 1 and a path built for the
                // logged-in state; FavoritesFolderActivity reports back to onActivityResult as
                // request 102.
                BookmarkItem originalFolder = new BookmarkItem();
                originalFolder.parentId = parentId;
                originalFolder.type = 1;
                originalFolder.path = FavoritesDb.getPath(originalFolder, UserCenterManager.Companion.isLoggedIn());
                Intent it = new Intent(getActivity(), FavoritesFolderActivity.class);
                it.setAction("action.new_folder");
                it.putExtra("folder_record", originalFolder);
                it.putExtra("intent_from_news", true);
                startActivityForResult(it, 102);
            } else if (getString(R.string.p4).equals(newFolderTextView.getText())) {
                showClearConfirmDialog();
            }
        } else if (id == R.id.zi) {
            DottingUtil.onEvent(AppContext.getContext(), "Cloud_Bookmark_OnClick");
            // Every setTag call in this class stores 1, 2 or 3, so the cast to int holds.
            int syncState = (int) syncIconView.getTag();
            // A sync starts only when no spin is running and the icon is idle (tag 1), so taps
            // during a sync or during the 2000 ms result display do nothing.
            if ((null == rotateAnimator || !rotateAnimator.isRunning())
                    && syncState == 1) {
                if (!NetworkUtils.isAvailable(AppContext.getContext())) {
                    ToastHelper.getInstance().showShort(AppContext.getContext(), R.string.yc);
                } else {
                    // When logged out nothing happens and no toast appears; syncing marks this
                    // sync so that onLoginStateChanged can complete it.
                    if (UserCenterManager.Companion.isLoggedIn()) {
                        startSyncAnimation();
                        syncing = true;
                        CloudBookmarkStore.startSync(AppContext.getContext(), true);
                    }
                }
            }
        } else if (id == R.id.hh) {
            // Done leaves edit mode without reloading.
            exitEditMode();
        } else if (id == R.id.zm) {
            DottingUtil.onEvent(AppContext.getContext(), "Cloud_Bookmark_OnClick");
            Bundle bundle = new Bundle();
            // The fixed values in the bundle are passed unchanged to LoginLauncher together with
            // the host activity.
            bundle.putInt("login_destination", 0);
            bundle.putInt("launch_mode", 0);
            bundle.putBoolean("from_sign", false);
            LoginLauncher.getInstance().startLogin(getActivity(), bundle);
        }

    }

    private void startSyncAnimation() {
        // A new animator is built on each call and replaces the old reference; at 400 ms per
        // linear turn, repeated without end, it spins until onLoginStateChanged or
        // onCloudTaskFailed calls end().
        rotateAnimator = ObjectAnimator.ofFloat(syncIconView, "rotation", 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setDuration(400);
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        rotateAnimator.start();
    }

    private void showClearConfirmDialog() {
        String parent;
        // The selection clause depends on the store: local mode uses the parent column and cloud
        // mode uses parent_id; with parentId 7 it reads "parent =7" or "parent_id =7".
        if (UserCenterManager.Companion.getSyncMode() == 0) {
            parent = "parent" + " =" + parentId;
        } else {
            parent = "parent_id" + " =" + parentId;
        }
        String message = getString(R.string.gc);
        int titleResId = R.string.a3y;

        // The callback ignores result, so edit mode ends, the folder reloads and the toast shows
        // on every callback.
        DialogUtil.showClearDialog(getActivity(), parent, 0, titleResId, message, new DialogUtil.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                exitEditMode();
                loadFavorites(false, parentId + "", null);
                ToastHelper.getInstance().showShort(getActivity(), R.string.j0);
            }
        });
    }

    private boolean isNotSelected() {
        // Reads back the flag that setSelectAllChecked writes; callers keep it set when every row
        // is selected, so this returns true while at least one row is unselected.
        return selectAllTextView.isSelected() ? false : true;
    }

    private void setSelectAllChecked(boolean b) {
        // The parameter is inverted: true clears the selected flag and shows a6u, while false sets
        // the flag and shows a6w at night or a6v by day. Three of the four callers pass
        // !adapter.isAllSelected().
        selectAllTextView.setSelected(b ? false : true);
        if (b) {
            selectAllTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.a6u, 0, 0);
        } else {
            if (ThemeModeManager.getInstance().isNightMode()) {
                selectAllTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.a6w, 0, 0);
            } else {
                selectAllTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.a6v, 0, 0);
            }
        }
    }

    private void enterEditMode() {
        // The listener is told first, then the adapter switches mode and is notified; after that,
        // edit and new folder are hidden and select-all, delete, done and move appear.
        if (null != editModeListener) {
            editModeListener.onEditModeChanged(true);
        }
        adapter.setEditMode(true);
        adapter.notifyEditModeChanged();

        // Bottom Bar Setup
        editTextView.setVisibility(View.GONE);
        newFolderTextView.setVisibility(View.GONE);
        selectAllTextView.setVisibility(View.VISIBLE);
        deleteTextView.setVisibility(View.VISIBLE);
        doneTextView.setVisibility(View.VISIBLE);
        // Footer state is computed from the selection the adapter currently holds rather than
        // assumed to be empty.
        setSelectAllChecked(!adapter.isAllSelected());
        setEnabledWithAlpha(moveTextView, isRootLevel ? adapter.isPartialSelection() : adapter.hasSelection());
        setEnabledWithAlpha(deleteTextView, adapter.hasSelection());

        // The cloud bar stays hidden for the whole edit session; onCloudStatusChanged and
        // onCloudTaskChanged also leave it alone while delete is visible.
        hideCloudBar();

        if (adapter.getSelectedCount() > 0) {
            deleteTextView.setText(getActivity().getResources().getString(R.string.p5) + "(" + adapter.getSelectedCount() + ")");
        } else {
            deleteTextView.setText(R.string.p5);
        }

        moveTextView.setVisibility(View.VISIBLE);
    }

    public void exitEditMode() {
        // Clears the selection, restores the default footer and shows one cloud entry again
        // according to login state; handleBack, the done button, delete, clear and the activity
        // results all route through here.
        if (null != editModeListener) {
            editModeListener.onEditModeChanged(false);
        }
        adapter.setEditMode(false);
        adapter.unselectAll();

        // Bottom Bar Setup
        editTextView.setVisibility(View.VISIBLE);
        doneTextView.setVisibility(View.GONE);

        // Channels duanzi and beauty get the p4 label, whose click opens the clear dialog; every
        // other channel gets p8 for folder creation.
        if ("duanzi".equals(channel)
                || "beauty".equals(channel)) {
            newFolderTextView.setText(R.string.p4);
        } else {
            newFolderTextView.setText(R.string.p8);
        }
        newFolderTextView.setVisibility(View.VISIBLE);

        selectAllTextView.setVisibility(View.GONE);
        moveTextView.setVisibility(View.GONE);
        deleteTextView.setVisibility(View.GONE);

        updateCloudBarVisibility();
    }

    private void moveSelectedItems() {
        // The selected ids go as an ArrayList extra, the current folder is the preselected target,
        // and the adapter's selected top items go under extra_ignore_folder; the result returns to
        // onActivityResult as request 100.
        ArrayList<Integer> selectedIds = adapter.getSelectedIds();
        int currentParentId = parentId;
        Intent it = new Intent(getActivity(), FavoritesMoveActivity.class);
        it.setAction("action.type_move");
        it.putExtra("default_checked", currentParentId);
        it.putExtra("create_tree_from_news", true);
        it.putExtra("need_move_record", selectedIds);
        it.putExtra("extra_ignore_folder", adapter.getSelectedTopItems());
        startActivityForResult(it, 100);
    }

    private void deleteSelectedItems() {
        // The items and the count are read while the dialog is built, before exitEditMode clears
        // the adapter's selection.
        final List<BookmarkItem> items = adapter.getSelectedItems();
        // The message formats the selected count as text; for example, 3 selected rows pass the
        // argument "3".
        String message = getString(R.string.gf, adapter.getSelectedCount() + "");
        int titleResId = R.string.a3y;
        DialogUtil.showConfirmDialog(getActivity(), 0, titleResId, message, new SlideBaseDialog.OnButtonClickListener() {
            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Deletion is started and edit mode ends right away without waiting for
                        // the callback; the reload happens only when deleteRecords reports true.
                        DialogUtil.deleteRecords(getContext(), items, new DialogUtil.BooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    loadFavorites(false, parentId + "", null);
                                }
                            }
                        });
                        exitEditMode();
                        break;
                }
                // Any button, positive or not, dismisses the dialog.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each handled pair leaves edit mode and reloads the folder; any other request and result
        // pair, including a cancel, changes nothing.
        if (requestCode == 100 && resultCode == FolderSelectPopup.RESULT_MOVED) {
            exitEditMode();
            loadFavorites(false, parentId + "", null);
        } else if (102 == requestCode
                && FavoritesFolderActivity.RESULT_SAVED == resultCode) {
            exitEditMode();
            loadFavorites(false, parentId + "", null);
        } else if (102 == requestCode
                && 104 == resultCode) {
            exitEditMode();
            loadFavorites(false, parentId + "", null);
        }
    }

    public void handleBack() {
        // Back first leaves edit mode, and only outside edit mode does it finish the host
        // activity; a null adapter counts as not editing.
        if ((null != adapter) && adapter.isEditMode()) {
            exitEditMode();
        } else {
            getActivity().finish();
        }
    }

    private void loadFavorites(boolean isFirstEnter, final String bundles, final String type) {
        // bundles is the folder id as text and type goes through to the query; the calls in this
        // class pass null for type. Every load except the first sets result 105 on the host
        // activity before querying.
        if (!isFirstEnter && getActivity() != null) {
            getActivity().setResult(105);
        }
        // Submitted as a BusyTask tagged with busyTaskType and bound to this fragment through
        // ExecutorBuilder; onPostExecute hands the rows to onDataLoaded.
        BusyTaskHelper.INSTANCE.submit(new BusyTask.TaskBuilder()
                .task(new BusyAsyncTask<String, Void, ArrayList<BookmarkItem>>(new String[]{bundles, type}) {
                    // Written in doInBackground and read in onPostExecute of the same task object.
                    int folderCount = 0;

                    @Override
                    protected ArrayList<BookmarkItem> doInBackground(String... params) {
                        ArrayList<BookmarkItem> items;
                        // Sync mode 0 reads FavoritesDb; otherwise the signed-in user's cloud
                        // store is read, and an empty list is used when there is no user or the
                        // user id is empty.
                        if (UserCenterManager.Companion.getSyncMode() == 0) {
                            items = FavoritesDb.queryBookmarks(params[0], params[1]);
                        } else {
                            UserInfo user = UserCenterManager.Companion.getUserInfo();
                            if (null == user) {
                                items = new ArrayList<BookmarkItem>();
                            } else {
                                if (TextUtils.isEmpty(user.getUserId())) {
                                    items = new ArrayList<BookmarkItem>();
                                } else {
                                    items = CloudBookmarkStore.getInstance(user).queryBookmarks(AppContext.getContext(), params[0], params[1]);
                                }
                            }
                        }
                        // Folders (type 1) sort before bookmarks (type 0), then by ascending
                        // position. Example: a folder against a bookmark gives 0 - 1 = -1, so the
                        // folder comes first; two bookmarks at positions 5 and 2 give 3, putting
                        // position 2 first.
                        Collections.sort(items, new Comparator<BookmarkItem>() {
                            @Override
                            public int compare(BookmarkItem item1, BookmarkItem item2) {
                                // 根据类型排序,文件夹向前移动
                                int typeComp = item2.type - item1.type;
                                // 类型相同，按 position 升序
                                if (0 == typeComp) {
                                    return item1.position - item2.position;
                                } else {
                                    return typeComp;
                                }
                            }
                        });
                        // Counts folders for onDataLoaded; after the sort they are the leading
                        // rows.
                        for (BookmarkItem item : items) {
                            if (item.type == 1) {
                                folderCount++;
                            }
                        }
                        return items;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<BookmarkItem> result) {
                        onDataLoaded(result, folderCount);
                    }
                }).taskType(busyTaskType).lifeMode(BusyTask.LifeMode.ALONE_LIFE)
                .executor(new ExecutorBuilder().bind(this))
                .build());
    }

    @Override
    public void onDestroy() {
        // Clears syncing, removes the login and theme listeners, then unregisters the receiver
        // that initViews registered.
        syncing = false;
        UserCenterManager.instance.removeLoginStateListener(loginStateListener);
        ThemeModeManager.removeThemeListener(this);
        getActivity().unregisterReceiver(favDataReceiver);
        super.onDestroy();
    }

    @Override
    public void onThemeChanged(ThemeModel model) {
        // The night and day branches set the same views with parallel resources;
        // newFolderTextView's colour depends on whether it shows p8 or p4.
        if (model.isNightMode()) {
            editTextView.setTextColor(getResources().getColorStateList(R.color.v_));
            editTextView.setBackgroundResource(R.drawable.ck);
            selectAllTextView.setTextColor(getResources().getColorStateList(R.color.vl));
            selectAllTextView.setBackgroundResource(R.drawable.ck);
            moveTextView.setTextColor(getResources().getColor(R.color.ja));
            moveTextView.setBackgroundResource(R.drawable.ck);
            deleteTextView.setTextColor(getResources().getColor(R.color.j0));
            deleteTextView.setBackgroundResource(R.drawable.ck);
            if (getString(R.string.p8).equals(newFolderTextView.getText())) {
                newFolderTextView.setTextColor(getResources().getColorStateList(R.color.v_));
            } else if (getString(R.string.p4).equals(newFolderTextView.getText())) {
                newFolderTextView.setTextColor(getResources().getColorStateList(R.color.vb));
            }
            newFolderTextView.setBackgroundResource(R.drawable.ck);

            dividerView.setBackgroundColor(getResources().getColor(R.color.i7));

            cloudSyncLayout.setBackgroundResource(R.drawable.ck);
            loginTextView.setTextColor(getResources().getColorStateList(R.color.v_));
            loginTextView.setBackgroundResource(R.drawable.ck);

            cloudTitleText.setTextColor(getResources().getColorStateList(R.color.ja));
            doneTextView.setTextColor(getResources().getColorStateList(R.color.v_));
            doneTextView.setBackgroundResource(R.drawable.ck);

            // The icon is chosen by tag so that a theme change during the 2000 ms success or
            // failure display keeps that state; any other tag leaves the image untouched.
            switch ((int) syncIconView.getTag()) {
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
        } else {
            editTextView.setTextColor(getResources().getColorStateList(R.color.v9));
            editTextView.setBackgroundResource(R.drawable.cj);
            selectAllTextView.setTextColor(getResources().getColorStateList(R.color.vk));
            selectAllTextView.setBackgroundResource(R.drawable.cj);
            moveTextView.setTextColor(getResources().getColor(R.color.j_));
            moveTextView.setBackgroundResource(R.drawable.cj);
            deleteTextView.setTextColor(getResources().getColor(R.color.iz));
            deleteTextView.setBackgroundResource(R.drawable.cj);
            if (getString(R.string.p8).equals(newFolderTextView.getText())) {
                newFolderTextView.setTextColor(getResources().getColorStateList(R.color.v9));
            } else if (getString(R.string.p4).equals(newFolderTextView.getText())) {
                newFolderTextView.setTextColor(getResources().getColorStateList(R.color.va));
            }
            newFolderTextView.setBackgroundResource(R.drawable.cj);

            dividerView.setBackgroundColor(getResources().getColor(R.color.i6));

            cloudSyncLayout.setBackgroundResource(R.drawable.cj);
            loginTextView.setTextColor(getResources().getColorStateList(R.color.v9));
            loginTextView.setBackgroundResource(R.drawable.cj);

            cloudTitleText.setTextColor(getResources().getColorStateList(R.color.j_));
            doneTextView.setTextColor(getResources().getColorStateList(R.color.v9));
            doneTextView.setBackgroundResource(R.drawable.cj);

            switch ((int) syncIconView.getTag()) {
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
    }
}
