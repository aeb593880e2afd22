/*
 * Shows the downloaded-image folders as a list of thumbnail items, lets the user open a folder,
 * and offers an edit mode for selecting and deleting folders. loadImages() is the single refresh
 * entry. The first call registers a listener with DownloadMonitor, whose callback stores the
 * folder entries and starts a background task; later calls reuse the stored entries and start the
 * same task directly. That task builds thumbnail items through BitmapSaver and sorts them with
 * four fixed titles first. On the main thread it then refills the shared items list, refreshes the
 * adapter and sets the empty view and edit button. A MediaStore image observer and a broadcast
 * receiver both call loadImages(), the loading flag drops calls made while a load runs, and
 * deletion goes through a dialog that reports back via onDeleteSuccess() or onDeleteFailed().
 */
package com.qihoo.browser.browser.download.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.doria.busy.BusyAsyncTask;
import com.doria.busy.BusyTaskHelper;
import com.qihoo.browser.activity.ActivityBase;
import com.qihoo.browser.browser.download.DownloadMonitor;
import com.qihoo.browser.browser.download.DownloadMonitor.DataListener;
import com.qihoo.browser.browser.download.DownloadProgressInfo.DownloadProgressEntry;
import com.qihoo.browser.browser.download.ui.ImageDeleteHelper.DownloadDialogCallback;
import com.qihoo.browser.coffer.DividerItemDecoration;
import com.qihoo.browser.coffer.ScrollTouchHelper;
import com.qihoo.browser.dialog.DialogUtil;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.dotting.DottingUtil;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.lucifer.BaseQuickAdapter;
import com.qihoo.lucifer.BaseQuickAdapter.OnItemClickListener;
import com.qihoo.lucifer.BaseQuickAdapter.OnItemLongClickListener;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片管理
 *
 */
public class DownloadImageActivity extends ActivityBase implements
        View.OnClickListener, DownloadDialogCallback, OnItemClickListener, OnItemLongClickListener {
    /**
     * Set to this activity in onCreate.
     */
    private Context context;
    /**
     * Backing list handed to the adapter at construction; each finished load clears and refills
     * this same list object instead of assigning a new one, then calls adapter.refreshData().
     */
    private List<DownloadThumbItem> items = new ArrayList<>();
    private DownloadGridAdapter adapter;
    /**
     * Created on the main thread in onCreate; the media observer delivers onChange through it,
     * onDeleteSuccess posts to it, and onDestroyImpl drops anything still queued on it.
     */
    private Handler handler;

    private TextView editButton;
    private TextView emptyView;
    private View editLayout;
    private View bottomLayout;
    private TextView selectAllView;
    private TextView deleteView;
    private TextView finishView;
    private DownloadEditView editView;
    private ContentObserver mediaObserver;

    /**
     * Null until DownloadMonitor first calls back; loadImages() uses null versus non-null to
     * choose between registering the listener and starting the load task directly.
     */
    private ArrayList<DownloadProgressEntry> imageFolders;
    /**
     * True from the start of a load until its task's onPostExecute; while true, further
     * loadImages() calls return at once and are dropped, not queued.
     */
    private boolean loading;

    /**
     * Built lazily on the first load and kept so onDestroyImpl can unregister the same instance.
     */
    private DataListener dataListener;
    /**
     * Ids returned by the task runner; 0 means no task of that kind was started, which
     * onDestroyImpl checks before cancelling.
     */
    private int loadTaskId;
    private int sortTaskId;

    /**
     * Reloads the list when ImageDeleteHelper broadcasts ACTION_IMG_MOVE_DELETE; registered at the
     * end of initViews and unregistered in onDestroyImpl.
     */
    private BroadcastReceiver moveDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadImages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dq);
        context = this;
        // The handler must exist before initViews, which passes it to the media observer.
        handler = new Handler();
        initViews();
    }

    /**
     * Wires the list, edit bar and click handlers, starts the first load, then registers the media
     * observer and the broadcast receiver. The views must be assigned before loadImages(), which
     * writes to emptyView at once and later to editButton and adapter.
     */
    private void initViews() {
        ((TextView) findViewById(com.bun.miitmdid.R.id.title)).setText(R.string.su);
        findViewById(R.id.gl).setOnClickListener(this);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.y5);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ScrollTouchHelper scrollTouchHelper = ScrollTouchHelper.create(recycler, null);
        recycler.setOnTouchListener(scrollTouchHelper);
        // The divider is added only in day mode, to both the scroll helper and the RecyclerView,
        // so night mode shows no dividers.
        if (!ThemeModeManager.getInstance().isNightMode()) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration();
            scrollTouchHelper.addItemDecoration(dividerItemDecoration);
            recycler.addItemDecoration(dividerItemDecoration);
        }
        adapter = new DownloadGridAdapter(items);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recycler.setAdapter(adapter);

        // The empty view starts visible and the edit button disabled; both change only when a load
        // finishes or a delete succeeds.
        emptyView = (TextView) findViewById(R.id.xx);
        emptyView.setVisibility(View.VISIBLE);
        editView = (DownloadEditView) findViewById(R.id.xw);
        selectAllView = editView.getSelectAllView();
        // This screen offers no move action, so the edit bar's move button is hidden.
        editView.getMoveView().setVisibility(View.GONE);
        deleteView = editView.getDeleteView();
        finishView = editView.getFinishView();
        editButton = editView.getEditView();
        editLayout = editView.getEditLayout();
        bottomLayout = editView.getBottomLayout();
        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        editButton.setEnabled(false);

        loadImages();
        // Built with handler so onChange runs on the main thread, where loadImages() touches views
        // and the loading flag; notifyForDescendants is true, so changes under any child URI of
        // the external images table also trigger a reload.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadImages();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ImageDeleteHelper.ACTION_IMG_MOVE_DELETE);
        registerReceiver(moveDeleteReceiver, filter);
    }

    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
        getContentResolver().unregisterContentObserver(mediaObserver);
        unregisterReceiver(moveDeleteReceiver);
        DownloadMonitor.getInstance().unregister(dataListener);
        handler.removeCallbacksAndMessages(null);
        if (loadTaskId != 0) {
            BusyTaskHelper.runner.cancel(loadTaskId);
        }
        if (sortTaskId != 0) {
            BusyTaskHelper.runner.cancel(sortTaskId);
        }
    }

    private void loadImages() {
        if (loading) return;
        loading = true;

        // Shows the loading text in the empty view until the result replaces it or hides the view.
        emptyView.setText(getString(R.string.a72));
        if (imageFolders == null) {
            // Built only once and kept in the field.
            if (dataListener == null) {
                dataListener = new DataListener() {
                    @Override
                    public void onDataChanged(ArrayList<DownloadProgressEntry> entries) {
                        // Each DownloadMonitor callback stores the new entries and starts a fresh
                        // load, overwriting loadTaskId; the task reads imageFolders when it runs,
                        // so it uses the latest stored entries.
                        imageFolders = entries;
                        loadTaskId = BusyTaskHelper.runner.execute(
                                new BusyAsyncTask<Void, Void, List<DownloadThumbItem>>(new Void[0]) {
                                    @Override
                                    protected List<DownloadThumbItem> doInBackground(Void... params) {
                                        // Runs off the main thread; only the item list is built
                                        // and sorted here, and views are touched only in
                                        // onPostExecute.
                                        List<DownloadThumbItem> list = BitmapSaver.loadThumbItems(context,
                                                imageFolders, "image/*", 5 * 1024L);
                                        // The titles are read once per load and matched with
                                        // equals, so only items whose title exactly equals one of
                                        // these strings get a fixed slot.
                                        final String home = getString(R.string.xf);
                                        final String cache = getString(R.string.alh);
                                        final String image = getString(R.string.dy);
                                        final String uncategory = getString(R.string.a_6);
                                        // The four fixed folders come first, the rest by title in descending order
                                        Collections.sort(list, new Comparator<DownloadThumbItem>() {
                                            @Override
                                            public int compare(DownloadThumbItem lhs, DownloadThumbItem rhs) {
                                                String path1 = lhs.getTitle();
                                                String path2 = rhs.getTitle();
                                                // Fixed slots go home, cache, image, uncategory;
                                                // each later check also returns the right sign when
                                                // the other title is an earlier fixed one. Example:
                                                // lhs image, rhs cache returns 1, so cache sorts
                                                // before image.
                                                if (path1.equals(home)) {
                                                    return -1;
                                                }
                                                if (path2.equals(home)) {
                                                    return 1;
                                                }
                                                if (path1.equals(cache)) {
                                                    if (path2.equals(home)) {
                                                        return 1;
                                                    }
                                                    return -1;
                                                }
                                                if (path2.equals(cache)) {
                                                    if (path1.equals(home)) {
                                                        return -1;
                                                    }
                                                    return 1;
                                                }
                                                if (path1.equals(image)) {
                                                    if (path2.equals(cache) || path2.equals(home)) {
                                                        return 1;
                                                    }
                                                    return -1;
                                                }
                                                if (path2.equals(image)) {
                                                    if (path1.equals(cache) || path1.equals(home)) {
                                                        return -1;
                                                    }
                                                    return 1;
                                                }
                                                if (path1.equals(uncategory)) {
                                                    if (path2.equals(image) || path2.equals(cache) || path2.equals(home)) {
                                                        return 1;
                                                    }
                                                    return -1;
                                                }
                                                if (path2.equals(uncategory)) {
                                                    if (path1.equals(image) || path1.equals(cache) || path1.equals(home)) {
                                                        return -1;
                                                    }
                                                    return 1;
                                                }
                                                // The negated case-insensitive comparison gives
                                                // descending order: for "apple" and "Beta",
                                                // "apple".compareTo("beta") is negative, the result
                                                // is positive, so "Beta" comes first.
                                                return -path1.toLowerCase().compareTo(path2.toLowerCase());
                                            }
                                        });
                                        return list;
                                    }

                                    @Override
                                    protected void onPostExecute(List<DownloadThumbItem> result) {
                                        // Refills the shared list in place before refreshing the
                                        // adapter; with no items the edit button is disabled and
                                        // the empty text replaces the loading text.
                                        items.clear();
                                        items.addAll(result);
                                        adapter.refreshData();
                                        if (items.size() > 0) {
                                            editButton.setEnabled(true);
                                            emptyView.setVisibility(View.GONE);
                                        } else {
                                            editButton.setEnabled(false);
                                            emptyView.setText(getString(R.string.a1r));
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        // A finished reload ends edit mode if it is on, and
                                        // exitEditMode() refreshes the delete label.
                                        if (adapter.isEditMode()) {
                                            exitEditMode();
                                        }
                                        // Cleared last, so a loadImages() call made from any
                                        // callback above is still ignored.
                                        loading = false;
                                    }
                                });
                    }
                };
            }
            DownloadMonitor.getInstance().register(dataListener);
        } else {
            // With folder entries already known, the job runs without waiting for DownloadMonitor;
            // its id goes to sortTaskId so onDestroyImpl can cancel it.
            sortTaskId = BusyTaskHelper.runner.execute(
                    new BusyAsyncTask<Void, Void, List<DownloadThumbItem>>(new Void[0]) {
                        @Override
                        protected List<DownloadThumbItem> doInBackground(Void... params) {
                            // Same loading, ordering and result handling as the listener's task
                            // above; a change to one needs the same change here.
                            List<DownloadThumbItem> list = BitmapSaver.loadThumbItems(context,
                                    imageFolders, "image/*", 5 * 1024L);
                            final String home = getString(R.string.xf);
                            final String cache = getString(R.string.alh);
                            final String image = getString(R.string.dy);
                            final String uncategory = getString(R.string.a_6);
                            // The four fixed folders come first, the rest by title in descending order
                            Collections.sort(list, new Comparator<DownloadThumbItem>() {
                                @Override
                                public int compare(DownloadThumbItem lhs, DownloadThumbItem rhs) {
                                    String path1 = lhs.getTitle();
                                    String path2 = rhs.getTitle();
                                    if (path1.equals(home)) {
                                        return -1;
                                    }
                                    if (path2.equals(home)) {
                                        return 1;
                                    }
                                    if (path1.equals(cache)) {
                                        if (path2.equals(home)) {
                                            return 1;
                                        }
                                        return -1;
                                    }
                                    if (path2.equals(cache)) {
                                        if (path1.equals(home)) {
                                            return -1;
                                        }
                                        return 1;
                                    }
                                    if (path1.equals(image)) {
                                        if (path2.equals(cache) || path2.equals(home)) {
                                            return 1;
                                        }
                                        return -1;
                                    }
                                    if (path2.equals(image)) {
                                        if (path1.equals(cache) || path1.equals(home)) {
                                            return -1;
                                        }
                                        return 1;
                                    }
                                    if (path1.equals(uncategory)) {
                                        if (path2.equals(image) || path2.equals(cache) || path2.equals(home)) {
                                            return 1;
                                        }
                                        return -1;
                                    }
                                    if (path2.equals(uncategory)) {
                                        if (path1.equals(image) || path1.equals(cache) || path1.equals(home)) {
                                            return -1;
                                        }
                                        return 1;
                                    }
                                    return -path1.toLowerCase().compareTo(path2.toLowerCase());
                                }
                            });
                            return list;
                        }

                        @Override
                        protected void onPostExecute(List<DownloadThumbItem> result) {
                            items.clear();
                            items.addAll(result);
                            adapter.refreshData();
                            if (items.size() > 0) {
                                editButton.setEnabled(true);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                editButton.setEnabled(false);
                                emptyView.setText(getString(R.string.a1r));
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            if (adapter.isEditMode()) {
                                exitEditMode();
                            }
                            loading = false;
                        }
                    });
        }
    }

    @Override
    public void onThemeChanged(ThemeModel theme) {
        super.onThemeChanged(theme);
        editView.setEditMode(theme.isNightMode());
        if (theme.isNightMode()) {
            emptyView.setTextColor(getResources().getColor(R.color.jo));
        } else {
            emptyView.setTextColor(getResources().getColor(R.color.jn));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
        if (this.adapter.isEditMode()) {
            if (v.getId() == com.bun.miitmdid.R.id.list_item) {
                ToggleButton tb = (ToggleButton) v.findViewById(R.id.xz);
                tb.toggle();
            }
            deleteView.setEnabled(this.adapter.getSelectedCount() > 0);
            // The label shows ew once every item is selected, otherwise eu.
            selectAllView.setText(this.adapter.isAllSelected() ? R.string.ew : R.string.eu);
            updateDeleteCount();
        } else {
            Intent intent = new Intent(this, ImgFolderDetailActivity.class);
            DownloadThumbItem item = this.adapter.getItem(position);
            intent.putExtra("path", item.getPath());
            intent.putExtra("title", item.getTitle());
            startActivity(intent);
        }
    }

    /**
     * Swaps the edit button row for the bottom action bar and makes item clicks act as toggles;
     * delete starts disabled and the select-all label starts at eu.
     */
    private void enterEditMode() {
        DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Edit");
        editLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
        deleteView.setEnabled(false);
        selectAllView.setText(R.string.eu);
    }

    /**
     * Reverses enterEditMode and refreshes the delete label from the adapter's current selection
     * count.
     */
    private void exitEditMode() {
        editLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        adapter.setEditMode(false);
        updateDeleteCount();
    }

    @Override
    public void onBackPressed() {
        if (SlideBaseDialog.intercept(this)) {
            return;
        }
        if (adapter.isEditMode()) {
            exitEditMode();
            return;
        }
        super.onBackPressed();
    }

    /**
     * With nothing selected the plain delete label is shown; otherwise the count is formatted into
     * the kz string, so 3 selected folders gives kz formatted with 3.
     */
    private void updateDeleteCount() {
        int count = adapter.getSelectedCount();
        if (count == 0)
            deleteView.setText(R.string.iq);
        else {
            String selectedCount = getApplicationContext().getResources()
                    .getString(R.string.kz, count);
            deleteView.setText(selectedCount);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: gl goes back, xb toggles select-all, xd opens the delete dialog,
        // xe leaves and xg enters edit mode.
        int id = v.getId();
        if (id == R.id.gl) {
            onBackPressed();
        } else if (id == R.id.xb) {
            // The state is read before the selection changes, and the last setText wins. If
            // everything was selected, all items are deselected and the label becomes eu;
            // otherwise all are selected and it becomes ew, since selectString is ew in both
            // branches.
            boolean isAllSelected = adapter.isAllSelected();
            int selectString;
            if (isAllSelected) {
                selectString = R.string.ew;
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_CancelSelectAll");
                adapter.deselectAll();
                selectAllView.setText(getResources().getString(R.string.m8));
            } else {
                selectString = R.string.ew;
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_SelectAll");
                adapter.selectAll();
                selectAllView.setText(getResources().getString(R.string.ew));
            }
            deleteView.setEnabled(adapter.getSelectedCount() > 0);
            selectAllView.setText(isAllSelected ? R.string.eu : selectString);
            updateDeleteCount();
        } else if (id == R.id.xd) {
            DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Delete");
            // The dialog gets the selected items and this activity as callback, so its result
            // arrives in onDeleteSuccess or onDeleteFailed.
            DialogUtil.showDeleteImageFolderDialog(context, adapter.getSelectedItems(),
                    this);
        } else if (id == R.id.xe) {
            exitEditMode();
        } else if (id == R.id.xg) {
            enterEditMode();
        }
    }

    @Override
    public void onDeleteSuccess() {
        ToastHelper.getInstance().show(this, getString(R.string.ix));
        adapter.removeSelected();
        editButton.setEnabled(items.size() != 0);
        if (items.size() < 1) {
            emptyView.setText(getString(R.string.a1r));
            emptyView.setVisibility(View.VISIBLE);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                exitEditMode();
            }
        });
    }

    @Override
    public void onDeleteFailed() {
        // Shows the failure toast and leaves edit mode at once; the list is not reloaded here.
        ToastHelper.getInstance().show(this, getString(R.string.is));
        exitEditMode();
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View itemView, int position) {
        if (!this.adapter.isEditMode()) {
            enterEditMode();
            onItemClick(adapter, itemView, position);
            return true;
        }
        return false;
    }
}
