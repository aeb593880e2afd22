/*
 * Lists the web pages saved as .mht archives and lets the user open, inspect, delete or move them;
 * it also holds the static routine that saves a WebView's current page. The list is read from the
 * saved-pages content provider on a background task, copied into the one list the adapter shares,
 * and reloaded whenever a content observer reports a change. A tap opens a page or its detail
 * screen, or toggles its selection in edit mode. Edit mode starts from the edit button or a long
 * press and ends through exitEditMode, which resets the buttons and the selection. Saving a page
 * checks storage, picks a free file name, and hands the WebView a callback that stores a download
 * record once the archive exists.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.doria.busy.BusyAsyncTask;
import com.doria.busy.BusyTask;
import com.doria.busy.BusyTaskHelper;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.activity.ActivityBase;
import com.qihoo.browser.browser.download.DownloadRecord;
import com.qihoo.browser.browser.tab.Tab;
import com.qihoo.browser.coffer.DividerItemDecoration;
import com.qihoo.browser.coffer.ScrollTouchHelper;
import com.qihoo.browser.db.DbContract;
import com.qihoo.browser.dialog.CustomDialog;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.dotting.DottingUtil;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.CommonUtils;
import com.qihoo.browser.util.DrawableUtils;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.common.base.IoUtils;
import com.qihoo.common.base.LogUtils;
import com.qihoo.common.base.StatusBarUtils;
import com.qihoo.lucifer.BaseQuickAdapter;
import com.qihoo.webkit.ValueCallback;
import com.qihoo.webkit.WebView;
import com.truefruit.browser.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 保存网页的列表页面
 */
public class SaveWebPagesActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Task group used by every load; loadPages cancels this group before it runs a new query.
     */
    private static final int taskId = BusyTask.Group.getDefault();
    private TextView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private PageAdapter adapter;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private View bottomBackground;
    private View contentBackground;
    private LinearLayout contentLayout;
    private TextView editButton;
    private TextView cancelButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    private TextView removeButton;
    /**
     * Same list instance the adapter was built with, so loadPages refreshes the screen by clearing
     * and refilling it and then notifying the adapter, not by replacing it.
     */
    private ArrayList<DownloadRecord> savedPages = new ArrayList<>();
    private PagesObserver contentObserver;
    /**
     * Set in onDestroy and read from the background query and from later callbacks; volatile so
     * the worker thread sees the change and drops work for a finished activity.
     */
    private volatile boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mw);

        // The adapter must exist before initViews, because initViews ends with exitEditMode, which
        // calls into the adapter.
        adapter = new PageAdapter(this, savedPages);

        initViews();

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);

        // Registered with descendant notification, so a change to any row under the saved-pages
        // URI triggers a reload; it is unregistered in onDestroy.
        contentObserver = new PagesObserver();
        getContentResolver().registerContentObserver(
                DbContract.SavedPages.CONTENT_URI, true, contentObserver);

        loadPages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Marked before unregistering, so a query still running discards its result.
        destroyed = true;
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onBackPressed() {
        // An open slide dialog gets the back press first; otherwise back leaves edit mode before
        // it leaves the screen.
        if (SlideBaseDialog.intercept(this)) {
            return;
        }
        if (adapter != null && adapter.isEditMode()) {
            exitEditMode();
        } else {
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the directory picker started by the remove button. It returns the
        // target directory in dir and the chosen file paths in files, and both must be present
        // before the files are moved.
        if (requestCode != 0) {
            return;
        }
        if (data == null) {
            return;
        }
        String path = data.getStringExtra("dir");
        ArrayList<String> selectedFiles = data.getStringArrayListExtra("files");
        if (path == null || selectedFiles == null) {
            return;
        }

        BitmapSaver.moveFiles(this, selectedFiles, path);
    }

    private void updateDeleteText() {
        // With nothing selected the plain label is shown; otherwise the count is formatted into
        // the label, so selecting three pages passes 3 as the format argument.
        int selectedCount = adapter.getSelectedCount();
        if (selectedCount == 0) {
            deleteButton.setText(R.string.iq);
        } else {
            String deleteText = getApplicationContext().getResources().getString(R.string.kz, selectedCount);
            deleteButton.setText(deleteText);
        }
    }


    private BaseQuickAdapter.OnItemClickListener itemClickListener =
            new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    boolean inEditMode = SaveWebPagesActivity.this.adapter.isEditMode();

                    if (inEditMode) {
                        // Only a tap on the row container flips the checkbox here; for any other
                        // child view the selection is left as it is and only the buttons below are
                        // refreshed.
                        if (view.getId() == R.id.list_item) {
                            // 点 item 也可以选中 item
                            ToggleButton toggle = (ToggleButton) view.findViewById(R.id.x1);
                            toggle.toggle();
                        }
                        // Delete and remove stay disabled until at least one page is selected, and
                        // the select-all label switches to its other text once every page is
                        // selected.
                        deleteButton.setEnabled(SaveWebPagesActivity.this.adapter.getSelectedCount() > 0);
                        removeButton.setEnabled(SaveWebPagesActivity.this.adapter.getSelectedCount() > 0);
                        selectAllButton.setText(SaveWebPagesActivity.this.adapter.isAllSelected() ?
                                R.string.ew : R.string.eu);
                    } else {

                        final DownloadRecord page = (DownloadRecord) SaveWebPagesActivity.this.adapter.getItem(position);
                        // A null item means the position maps to no record, so the tap is ignored,
                        // but the delete label is still refreshed below.
                        if (page == null) {
                            // do nothing
                        } else if (view.getId() == R.id.x7) {
                            DottingUtil.onEvent(AppContext.get(), "Bottombar_bottom_menu_DownloadCategory_Details");
                            // 看详情
                            Intent intent = new Intent(SaveWebPagesActivity.this, FileDetailActivity.class);
                            intent.putExtra("file", page.path);
                            intent.putExtra("size", BitmapSaver.formatSize(page.size));
                            intent.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                                    .format(new Date(page.time)));
                            intent.putExtra("from", 1); // 表示从保存网页进详情
                            startActivity(intent);

                        } else { // 打开网页
                            // Any other tap opens the archive in a new browser tab as a file URL
                            // with the multipart/related type, the MIME type of MHTML. It then
                            // closes this list without a transition animation.
                            String url = "file://" + page.path;
                            Intent intent = new Intent(SaveWebPagesActivity.this, BrowserActivity.class);
                            intent.setAction("com.qihoo.browser.action.SHORTCUT2");
                            intent.putExtra("com.android.browser.application_id", getPackageName());
                            intent.putExtra("create_new_tab", true);
                            intent.setDataAndType(Uri.parse(url), "multipart/related");
                            SaveWebPagesActivity.this.startActivity(intent);
                            SaveWebPagesActivity.this.overridePendingTransition(0, 0);
                            SaveWebPagesActivity.this.finish();
                        }
                    }

                    // Runs in both modes so the delete label always matches the current selection
                    // count.
                    updateDeleteText();
                }
            };

    private BaseQuickAdapter.OnItemLongClickListener itemLongClickListener =
            new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    boolean inEditMode = SaveWebPagesActivity.this.adapter.isEditMode();
                    // A long press outside edit mode switches to edit mode and replays the press
                    // as a click, so the pressed row becomes the first selection; returning true
                    // consumes the event. In edit mode the long press is left unhandled.
                    if (!inEditMode) {
                        enterEditMode();
                        itemClickListener.onItemClick(adapter, view, position);
                        return true;
                    }

                    return false;
                }
            };

    /**
     * Queries saved pages newest first on a background task and publishes them when it completes.
     * A null cursor, an empty result or a query failure all end in the empty view.
     */
    private void loadPages() {
        BusyTask task = new BusyTask.TaskBuilder().task(
                new BusyAsyncTask<Void, Void, ArrayList<DownloadRecord>>() {

                    @Override
                    protected ArrayList<DownloadRecord> doInBackground(Void... params) {
                        // Skips the query entirely when the activity is already gone.
                        if (destroyed) {
                            return null;
                        }

                        Cursor cursor = null;
                        try {
                            cursor = AppContext.get().getContentResolver().query(
                                    DbContract.SavedPages.CONTENT_URI,
                                    DbContract.SavedPages.PROJECTION,
                                    null,
                                    null, "created desc");
                            if (cursor == null || cursor.getCount() == 0) {
                                return null;
                            }

                            ArrayList<DownloadRecord> list = new ArrayList<>();
                            // Each row becomes one DownloadRecord in cursor order, which is
                            // created descending.
                            while (cursor.moveToNext()) {
                                list.add(DownloadRecord.fromCursor(cursor));
                            }

                            return list;
                        } catch (Exception e) {
                            LogUtils.Logger.error("savepage", "query save page failed " + e.getMessage());
                            return null;
                        } finally {
                            // The cursor is closed on every path, including the early returns and
                            // the exception.
                            IoUtils.closeQuietly(cursor);
                        }
                    }

                    @Override
                    protected void onPostExecute(final ArrayList<DownloadRecord> records) {
                        // Results arriving after onDestroy are dropped, so no views of a finished
                        // activity are touched.
                        if (destroyed) {
                            return;
                        }

                        // showEmptyView also leaves edit mode, so deleting the last page resets
                        // the toolbar.
                        if (records == null || records.size() == 0) {
                            showEmptyView();
                            return;
                        }

                        showListView();

                        savedPages.clear();
                        savedPages.addAll(records);

                        adapter.notifyDataChanged();
                    }
                }).executeMode(BusyTask.ExecuteMode.ALONE_EXECUTE).group(taskId).build();
        // Any load still queued or running in the same group is cancelled before the new one
        // starts.
        BusyTaskHelper.runner.cancel(taskId);
        BusyTaskHelper.runner.execute(task);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Clicks are routed by view id, in this order: back, edit, cancel, delete, select all and
        // remove.
        if (viewId == R.id.gl) {
            onBackPressed();
        } else if (viewId == R.id.zp) {
            enterEditMode();
        } else if (viewId == R.id.b3e) {
            exitEditMode();
        } else if (viewId == R.id.hg) {
            DottingUtil.onEvent(AppContext.get(), "Bottombar_bottom_menu_DownloadCategory_Delete");
            confirmDelete(adapter.getSelectedItems());
        } else if (viewId == R.id.hf) {
            // Select all works as a toggle. When every page is already selected it clears the
            // selection, otherwise it selects all; the buttons and the delete label are then
            // synced with the new count.
            if (adapter.isAllSelected()) {
                DottingUtil.onEvent(AppContext.get(), "Bottombar_bottom_menu_DownloadCategory_CancelSelectAll");
                adapter.clearSelection();
                selectAllButton.setText(R.string.eu);
            } else {
                DottingUtil.onEvent(AppContext.get(), "Bottombar_bottom_menu_DownloadCategory_SelectAll");
                adapter.selectAll();
                selectAllButton.setText(R.string.ew);
            }
            deleteButton.setEnabled(adapter.getSelectedCount() > 0);
            removeButton.setEnabled(adapter.getSelectedCount() > 0);
            updateDeleteText();
        } else if (viewId == R.id.zq) {

            DottingUtil.onEvent(AppContext.get(), "Bottombar_bottom_menu_DownloadCategory_Remove");

            // The picker opens at the external storage root, and its result comes back through
            // onActivityResult with request code 0.
            Intent intent = new Intent(this, DownloadPathSelectorActivity.class);
            intent.putExtra("pathSelect", true);
            intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath());

            final List<DownloadRecord> records = adapter.getSelectedItems();

            final ArrayList<String> paths = new ArrayList<>();

            //  开始移动文件
            for (DownloadRecord record : records) {
                paths.add(record.path);
            }

            intent.putExtra("files", paths);

            startActivityForResult(intent, 0);

            // Edit mode ends as soon as the picker starts, so the selection is cleared before any
            // file is moved; the paths already copied into the intent are unaffected.
            exitEditMode();
        }
    }

    private static boolean hasEnoughStorage() {
        // The threshold is 8 * 1024 * 1024 = 8,388,608 in the unit that getAvailableStorage
        // reports; the comparison is strict, so exactly that amount is refused.
        return CommonUtils.getAvailableStorage() > 8 * 1024 * 1024;
    }

    // 删除文件
    private void confirmDelete(final List<DownloadRecord> records) {
        // The confirmation message is formatted with the number of records, for example 2 for two
        // selected pages.
        int deleteCount = records.size();
        String msg = getResources().getString(R.string.ky, deleteCount);
        CustomDialog dialog = new CustomDialog(this);
        dialog.setAskContent(msg, getResources().getString(R.string.la),
                R.string.a3y, null, false, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The dialog's checkbox writes its state straight to the ask-again
                        // setting.
                        AppSettings.BrowserSettings.setAskAgain(isChecked);
                    }
                }, new CustomDialog.AskListener() {

                    @Override
                    public void onConfirm(CustomDialog dialog, final boolean delFile) {
                        // A copy is handed to the delete call because the list passed in is
                        // cleared right after; delFile tells the call whether the archive files
                        // are removed too.
                        DownloadUtil.deleteDownloadRecords(new ArrayList<>(records), delFile,
                                new DownloadRecord.DeleteCallback() {
                                    @Override
                                    public void onDeleted() {
                                        // The toast is skipped if the activity was destroyed
                                        // before the deletion finished.
                                        if (destroyed) {
                                            return;
                                        }
                                        ToastHelper.getInstance().show(AppContext.get(), delFile ?
                                                "清空原文件成功" : "网页删除成功");
                                    }
                                });

                        records.clear();
                        // Leaving edit mode here resets the buttons; the list is not reloaded
                        // here, only when the observer reports a change.
                        exitEditMode();
                    }

                    @Override
                    public void onCancel(CustomDialog dialog) {

                    }
                });
        dialog.showOnce("save_web_activity_delete");
    }

    /**
     * Restores the normal toolbar: only edit is shown, the title returns to the list title, and
     * the adapter drops edit mode and every selection. initViews also calls it, so the first frame
     * matches non-edit mode.
     */
    private void exitEditMode() {
        editButton.setText(R.string.nd);
        editButton.setVisibility(View.VISIBLE);
        editButton.setEnabled(true);
        cancelButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        removeButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        titleView.setText(R.string.a_1);
        adapter.setEditMode(false);
        adapter.clearSelection();
    }

    /**
     * Shows cancel, delete, remove and select all, keeps delete and remove disabled until the
     * first selection, and starts from an empty selection.
     */
    private void enterEditMode() {
        DottingUtil.onEvent(AppContext.get(), "Bottombar_bottom_menu_DownloadCategory_Edit");

        editButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        removeButton.setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
        removeButton.setVisibility(View.VISIBLE);
        removeButton.setEnabled(false);
        selectAllButton.setText(R.string.eu);
        selectAllButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.om);

        adapter.clearSelection();
    }

    /**
     * Hides both the list and its container, leaving edit mode first so no selection carries over
     * into the empty state.
     */
    private void showEmptyView() {
        exitEditMode();

        recyclerView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The Handler is created on the thread that builds the observer, which is the main thread in
     * onCreate, so onChange and the reload it starts run there.
     */
    private class PagesObserver extends ContentObserver {

        public PagesObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Each change reloads the list and marks the result as changed, so the screen that
            // started this one can tell that the saved pages changed.
            loadPages();
            SaveWebPagesActivity.this.setResult(RESULT_OK, new Intent().putExtra("isChange", true));
        }
    }

    /**
     * 保存网页
     */
    public static void saveCurrentPage(Context context, Tab tab) {
        saveWebPage(context, tab.getWebView());
    }

    /**
     * Saving needs mounted external storage and more free space than hasEnoughStorage allows.
     * Failing either check records a failure event, shows a warning and returns without writing.
     */
    public static void saveWebPage(final Context context, WebView webView) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DottingUtil.onEvent(AppContext.get(), "PageSave_Fail");
            ToastHelper.getInstance().showWarning(context, "无sd卡，网页保存失败");
            return;
        }
        if (!hasEnoughStorage()) {
            DottingUtil.onEvent(AppContext.get(), "PageSave_Fail");
            ToastHelper.getInstance().showWarning(context, "内置存储空间不足");
            return;
        }
        // Archives go into a SavedPage folder under the configured download directory, which is
        // created on first use.
        String dir = AppSettings.BrowserSettings.getDownloadDir() + "/SavedPage";
        File saveDir = new File(dir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        final String title = webView.getTitle();

        File f;
        String path;
        int count = 0;
        // ASCII and full-width punctuation is removed from the title to form the file name, while
        // spaces stay; for example, a title of News: Today? becomes News Today.
        String baseName = title.replaceAll("[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]", "");

        path = dir + "/" + baseName + ".mht";
        f = new File(path);

        // Counts up until the name is free. If News Today.mht exists, the next try is News
        // Today-1.mht, then News Today-2.mht, and the record name keeps the same suffix.
        while (f.exists()) {
            count += 1;
            path = dir + "/" + baseName + "-" + count + ".mht";
            f = new File(path);
        }

        DownloadRecord page = new DownloadRecord();
        page.title = title;
        page.path = path;
        page.url = webView.getUrl();
        page.name = count > 0 ? baseName + "-" + count : baseName;
        // Pages without a favicon get a bundled drawable as their icon.
        Bitmap icon = webView.getFavicon();
        page.icon = icon == null ? BitmapFactory.decodeResource(context.getResources(),
                R.drawable.adv) : icon;

        try {
            SavePageCallback callback = new SavePageCallback(context, page);
            // The success step sets the page-saved flag and shows a toast whose action opens the
            // download list; NEW_TASK is added because the context need not be an activity.
            callback.setOnSuccess(new Runnable() {
                @Override
                public void run() {
                    AppSettings.BrowserSettings.setPageSaved(true);
                    ToastHelper.getInstance().create(context).setMessage("下载完成").setAction(new ToastHelper.Builder.ClickListener() {
                        @Override
                        public void onClick() {
                            DottingUtil.onEvent(context, "Download_toast_Click");
                            Intent intent = new Intent(context, DownloadActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }).show();
                }
            });
            // The computed path is passed with automatic naming turned off, and the callback
            // treats an empty result value as failure.
            webView.saveWebArchive(path, false, callback);
        } catch (Exception ex) {
            LogUtils.Logger.error("savepage", "Save page failed by exception : " + ex.getMessage());
        }
    }

    /**
     * Receives the archive result, completes the record with the file size and stores it; each
     * failure path records a failure event and shows a warning.
     */
    static class SavePageCallback implements ValueCallback {

        private DownloadRecord page;
        private Runnable onSuccess;
        private Context context;

        @Override
        public void onReceiveValue(Object value) {
            // The result value is expected to be the saved path as a String.
            handleResult((String) value);
        }

        public SavePageCallback(Context context, DownloadRecord page) {
            this.context = context;
            this.page = page;
        }

        public void setOnSuccess(Runnable onSuccess) {
            this.onSuccess = onSuccess;
        }

        public void handleResult(String path) {
            try {
                if (TextUtils.isEmpty(path)) {
                    DottingUtil.onEvent(AppContext.get(), "PageSave_Fail");
                    ToastHelper.getInstance().showWarning(context, "保存网页失败");
                    return;
                }

                // The size is read from the file on disk; the file is then made non-executable for
                // every user and read-only.
                File file = new File(page.path);
                if (file.exists()) {
                    page.size = file.length();
                    file.setExecutable(false, false);
                    file.setReadOnly();
                }

                // onSuccess runs only when the record was inserted; it may be null, in which case
                // success is only recorded as an event.
                if (DownloadUtil.insertDownloadRecord(context, page)) {
                    DottingUtil.onEvent(AppContext.get(), "PageSave_Success");
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else {
                    DottingUtil.onEvent(AppContext.get(), "PageSave_Fail");
                    ToastHelper.getInstance().showWarning(context, "保存网页失败");
                }
            } catch (Exception ex) {
                DottingUtil.onEvent(AppContext.get(), "PageSave_Fail");
                ToastHelper.getInstance().showWarning(context, "保存网页失败");
                LogUtils.Logger.error("savepage", "Save page failed by exception : " + ex.getMessage());
            }
        }
    }

    @Override
    public void onThemeChanged(ThemeModel model) {
        super.onThemeChanged(model);
        // Every theme type other than night uses the day colors.
        if (model.getType() != ThemeModel.TYPE_NIGHT) {
            updateTheme(false);
        } else {
            updateTheme(true);
        }
    }

    /**
     * Tints the shared drawable, colors the empty text and both backgrounds, and gives the toolbar
     * buttons their state color lists, with delete using its own list.
     */
    private void updateTheme(boolean night) {
        emptyText.setText(R.string.a2a);
        if (night) {
            DrawableUtils.setTint(getResources(), R.drawable.w_, R.color.fe, PorterDuff.Mode.MULTIPLY);
            emptyText.setTextColor(getResources().getColor(R.color.jo));
            contentBackground.setBackgroundResource(R.color.i7);
            bottomBackground.setBackgroundResource(R.color.i_);
        } else {
            DrawableUtils.setTint(getResources(), R.drawable.w_);
            emptyText.setTextColor(getResources().getColor(R.color.jn));
            contentBackground.setBackgroundResource(R.color.i6);
            bottomBackground.setBackgroundResource(R.color.i9);
        }

        ColorStateList colorStateList = night ? getResources().getColorStateList(R.color.v_) :
                getResources().getColorStateList(R.color.v9);
        editButton.setTextColor(colorStateList);
        cancelButton.setTextColor(colorStateList);
        deleteButton.setTextColor(night ? getResources().getColorStateList(R.color.vi) :
                getResources().getColorStateList(R.color.vh));
        selectAllButton.setTextColor(colorStateList);
        removeButton.setTextColor(colorStateList);
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.gl);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.a_1);
        removeButton = (TextView) findViewById(R.id.zq);
        removeButton.setText(R.string.ol);
        removeButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.b3a);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ScrollTouchHelper scrollHelper = ScrollTouchHelper.create(recyclerView, null);
        recyclerView.setOnTouchListener(scrollHelper);
        // The divider is added only when the screen opens in day mode, and it is registered with
        // the scroll helper as well as with the list.
        if(!ThemeModeManager.getInstance().isNightMode()){
            DividerItemDecoration decoration = new DividerItemDecoration();
            scrollHelper.addDecoration(decoration);
            recyclerView.addItemDecoration(decoration);
        }

        emptyLayout = (RelativeLayout) findViewById(R.id.b3b);
        emptyText = (TextView) findViewById(R.id.tv_no_web_pages);

        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        emptyText.setPadding(0, 0, 0, statusBarHeight);

        bottomBackground = findViewById(R.id.b3c);
        contentBackground = findViewById(R.id.x9);
        contentLayout = (LinearLayout) findViewById(R.id.b3d);
        editButton = (TextView) findViewById(R.id.zp);
        editButton.setText(R.string.nd);
        editButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.b3e);
        cancelButton.setText(R.string.pz);
        cancelButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.hg);
        deleteButton.setText(R.string.iq);
        deleteButton.setOnClickListener(this);
        selectAllButton = (TextView) findViewById(R.id.hf);
        selectAllButton.setText(R.string.eu);
        selectAllButton.setOnClickListener(this);

        exitEditMode();
    }
}
