/*
 * Shows the images of one folder in a grid, with an edit mode for selecting, moving and deleting
 * them. loadFiles lists the folder on a background task into fileList, the list shared with
 * FileGridAdapter. It runs on open and again whenever the MediaStore image content reports a
 * change, and the loading flag keeps two runs from overlapping. In edit mode, selection changes
 * turn the move and delete actions on or off and update the delete label. Moving goes through a
 * path selector started with request code 0, and deleting goes through a dialog that calls back
 * into onConfirm or onCancel. Both actions end by sending a delayed move/delete broadcast.
 * onDestroyImpl unregisters the observer, clears the handler and cancels the pending task.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.activity.ActivityBase;
import com.qihoo.browser.app.BrowserApplication;
import com.qihoo.browser.coffer.DividerItemDecoration;
import com.qihoo.browser.coffer.ScrollTouchHelper;
import com.qihoo.browser.dialog.DialogUtil;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.dotting.DottingUtil;
import com.qihoo.browser.file.FileOpener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.FileIntentHelper;
import com.qihoo.common.util.DisplayUtils;
import com.qihoo.lucifer.BaseQuickAdapter;
import com.qihoo.lucifer.decoration.GridSpacingItemDecoration;
import com.qihoo.webkit.MimeTypeMap;
import com.doria.box.util.file.path.UrlResolver;
import com.doria.busy.BusyAsyncTask;
import com.doria.busy.BusyTaskHelper;
import com.truefruit.browser.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ImgFolderDetailActivity extends ActivityBase implements View.OnClickListener,
        DownloadAdapter.DownloadDialogCallback, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener {
    private RecyclerView recyclerView;
    private Context context;
    private FileGridAdapter adapter;
    private String folderPath;
    private DownloadEditView downloadEditView;
    private TextView selectAllView, editButton, moveView, deleteView, finishView;
    private View editLayout, bottomLayout;
    private ContentObserver contentObserver;
    private Handler handler;
    /**
     * This same list instance is handed to the adapter and only changed in place (clear, addAll,
     * removeAll), so notifyDataSetChanged reflects it. Reassigning it would disconnect the
     * adapter.
     */
    private List<String> fileList = new ArrayList<>();
    private TextView emptyView;
    /**
     * Set when a load starts and cleared in onPostExecute; while it is true, further loadFiles
     * calls return at once.
     */
    private boolean loading;
    /**
     * Id of the latest load task, kept so onDestroyImpl can cancel it.
     */
    private int taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dn);
        context = this;
        handler = new Handler();
        initViews();
    }

    private void initViews() {
        // A missing extra or missing title view is silently ignored, and setup continues with
        // whatever folderPath holds.
        try {
            findViewById(R.id.gl).setOnClickListener(this);
            folderPath = getIntent().getStringExtra("path");
            String title = getIntent().getStringExtra("title");
            ((TextView) findViewById(com.bun.miitmdid.R.id.title)).setText(title);
        } catch (Exception e) {}

        recyclerView = (RecyclerView) findViewById(R.id.xv);
        recyclerView.setHasFixedSize(true);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(
                DisplayUtils.dpToPx(this, 4.0F), true);
        recyclerView.addItemDecoration(itemDecoration);
        ScrollTouchHelper scrollTouchHelper = ScrollTouchHelper.attach(recyclerView, null);
        recyclerView.setOnTouchListener(scrollTouchHelper);
        // The divider decoration is added only outside dark mode, and it is also given to the
        // scroll helper.
        if (!ThemeModeManager.getInstance().isDarkMode()) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration();
            scrollTouchHelper.setItemDecoration(dividerItemDecoration);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        emptyView = (TextView) findViewById(R.id.xx);
        // The empty view is visible from the start and shows the loading text until the first
        // result arrives.
        emptyView.setVisibility(View.VISIBLE);

        adapter = new FileGridAdapter(this, fileList);
        adapter.setHeaderAndEmpty(true);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        int appOrientation = BrowserApplication.getInstance().getResources().getConfiguration().orientation;
        // Landscape sets columnCount 2 on a 6-span grid, and portrait sets columnCount 1 on a
        // 4-span grid. onConfigurationChanged repeats the same pairs.
        if (appOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            adapter.columnCount = 2;
            recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        } else if(appOrientation == Configuration.ORIENTATION_PORTRAIT){
            adapter.columnCount = 1;
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }
        recyclerView.setAdapter(adapter);
        downloadEditView = (DownloadEditView) findViewById(R.id.xw);
        selectAllView = downloadEditView.getSelectAllView();
        moveView = downloadEditView.getMoveView();
        deleteView = downloadEditView.getDeleteView();
        finishView = downloadEditView.getFinishView();
        editButton = downloadEditView.getEditView();
        editLayout = downloadEditView.getEditLayout();
        bottomLayout = downloadEditView.getBottomLayout();

        selectAllView.setOnClickListener(this);
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // Editing stays disabled until a load returns at least one file.
        editButton.setEnabled(false);

        loadFiles();
        // The handler was created on the main thread in onCreate, so onChange and its reload run
        // there. A change that arrives during a load is dropped by the loading guard.
        contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadFiles();
            }
        };
        // The second argument, true, also reports changes to URIs under the external images URI.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
        getContentResolver().unregisterContentObserver(contentObserver);
        handler.removeCallbacksAndMessages(null);
        // Cancelling the task stops a late onPostExecute from touching views after the activity is
        // gone.
        BusyTaskHelper.BusyRunner.cancel(taskId);
    }

    private void loadFiles() {
        if (loading) {
            return;
        }
        loading = true;
        emptyView.setText(getString(R.string.a72));
        taskId = BusyTaskHelper.BusyRunner.execute(new BusyAsyncTask<String, Void, List<String>>(new String[]{folderPath}) {

            @Override
            protected List<String> doInBackground(String... params) {
                if (params != null && params.length > 0) {
                    // The folder path is the single task parameter; if none was given, an empty
                    // list is returned.
                    return BitmapSaver.listImages(params[0], "image/*", 5120L);
                }
                return new ArrayList<>();
            }

            @Override
            protected void onPostExecute(List<String> strings) {
                // A null result returns here, before the list is replaced.
                if (strings == null) {
                    return;
                }
                fileList.clear();
                fileList.addAll(strings);
                adapter.notifyDataSetChanged();
                // With files, editing is enabled and the empty view is hidden. With none, editing
                // is disabled and the empty view switches from the loading text to the empty text.
                if (fileList.size() > 0) {
                    editButton.setEnabled(true);
                    emptyView.setVisibility(View.GONE);
                } else {
                    editButton.setEnabled(false);
                    emptyView.setText(getString(R.string.a1r));
                    emptyView.setVisibility(View.VISIBLE);
                }
                // A reload that completes while editing always leaves edit mode.
                if (adapter.isEditMode()) {
                    exitEditMode();
                }
                loading = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 matches the one used when the move action starts the path selector.
        final int MOVE_TO = 0;
        if (requestCode == MOVE_TO) {
            if (intent == null) {
                return;
            }
            String dir = intent.getStringExtra("dir");
            // Both extras must be present; a result missing either is ignored.
            ArrayList<String> files = (ArrayList<String>) intent.getSerializableExtra("files");
            if (dir != null && files != null) {
                // Only a confirmed move reloads the folder and sends the broadcast; a cancelled
                // move does nothing.
                BitmapSaver.moveFiles(this, files, dir, new DownloadAdapter.DownloadDialogCallback() {
                    @Override
                    public void onConfirm() {
                        loadFiles();
                        sendMoveDeleteBroadcast();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout manager is rebuilt and the adapter set again so the new span count and
        // columnCount both take effect.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adapter.columnCount = 2;
            recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
            recyclerView.setAdapter(adapter);
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            adapter.columnCount = 1;
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            recyclerView.setAdapter(adapter);
        }
    }

    private void sendMoveDeleteBroadcast() {
        // The broadcast is posted with a 20 ms delay rather than sent right away.
        BusyTaskHelper.BusyRunner.postDelayed(20L, this, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                sendBroadcast(new Intent(ImageDeleteHelper.ACTION_IMG_MOVE_DELETE));
                return null;
            }
        });
    }

    @Override
    public void onThemeChanged(ThemeModel newTheme) {
        super.onThemeChanged(newTheme);
        downloadEditView.setEditMode(newTheme.isNightMode());
        if (newTheme.isNightMode()) {
            emptyView.setTextColor(getResources().getColor(R.color.s6));
        } else {
            emptyView.setTextColor(getResources().getColor(R.color.s5));
        }
    }

    /**
     * Move and delete stay disabled until something is selected, and the select-all label is
     * reset.
     */
    private void enterEditMode() {
        DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Edit");
        editLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
        moveView.setEnabled(false);
        deleteView.setEnabled(false);
        selectAllView.setText(R.string.eu);

    }

    /**
     * updateDeleteCount reads the adapter's selected count after edit mode is switched off.
     */
    private void exitEditMode() {
        editLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        adapter.setEditMode(false);
        updateDeleteCount();
    }

    @Override
    public void onBackPressed() {
        // An open slide dialog takes the back press first, then edit mode is left, and only
        // otherwise does the activity close.
        if (SlideBaseDialog.intercept(this)) {
            return;
        }

        if (adapter.isEditMode()) {
            exitEditMode();
            return;
        }
        super.onBackPressed();
    }

    private void updateDeleteCount() {
        int count = adapter.getSelectedCount();
        // With nothing selected, the plain delete label is shown; with 3 selected, the count
        // format string gets 3.
        if (count == 0) {
            deleteView.setText(R.string.iq);
        } else {
            String text = getApplicationContext().getResources().getString(R.string.kz, count);
            deleteView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl:
                onBackPressed();
                break;
            case R.id.xb:
                // The state is read before toggling and decides the final label on the line that
                // sets it again below. If all were selected, the selection is cleared and the
                // label becomes eu; otherwise all are selected and it becomes ew.
                boolean allSelected = adapter.isAllSelected();
                if (allSelected) {
                    DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_CancelSelectAll");
                    adapter.deselectAll();
                    selectAllView.setText(getResources().getString(R.string.m8));
                } else {
                    DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_SelectAll");
                    adapter.selectAll();
                    selectAllView.setText(getResources().getString(R.string.ew));
                }
                boolean hasSelect = adapter.getSelectedCount() > 0;
                deleteView.setEnabled(hasSelect);
                moveView.setEnabled(hasSelect);
                selectAllView.setText(allSelected ? R.string.eu : R.string.ew);
                updateDeleteCount();
                break;
            case R.id.xc:
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Remove");
                final int MOVE_TO = 0;
                Intent intent = new Intent(ImgFolderDetailActivity.this, DownloadPathSelectorActivity.class);
                intent.putExtra("pathSelect", true);
                String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                intent.putExtra("path", defaultPath);
                intent.putExtra("move", true);
                // The selected paths go to the selector as a Serializable extra. The result
                // handler reads "dir" and "files" back from the returned intent.
                intent.putExtra("files", (Serializable) adapter.getSelectedFiles());
                startActivityForResult(intent, MOVE_TO);
                // Edit mode is left as soon as the selector starts, not when it returns.
                exitEditMode();
                break;
            case R.id.xd:
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Delete");
                // Passing this as the callback routes the dialog's result to onConfirm or onCancel
                // below.
                DialogUtil.showDeleteImageDetailDialog(context, adapter.getSelectedFiles(),
                        ImgFolderDetailActivity.this);
                break;
            case R.id.xe:
                exitEditMode();
                break;
            case R.id.xg:
                enterEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfirm() {
        // The selected paths are removed from the shared list before the adapter clears its items,
        // so the list matches what was deleted.
        fileList.removeAll(adapter.getSelectedFiles());
        adapter.clearItems();

        editButton.setEnabled(fileList.size() != 0);
        if (fileList.size() < 1) {
            emptyView.setText(getString(R.string.a1r));
            emptyView.setVisibility(View.VISIBLE);
        }
        // exitEditMode is posted to the handler, so it runs after the current callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                exitEditMode();
            }
        });
        sendMoveDeleteBroadcast();
    }

    @Override
    public void onCancel() {
        exitEditMode();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (this.adapter.isEditMode()) {
            // A click on the row itself flips its toggle. The enabled states and labels are then
            // recomputed from the adapter's selection, matching the select-all rule: all selected
            // gives ew, otherwise eu.
            if (view.getId() == com.bun.miitmdid.R.id.list_item) {
                ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.xz);
                toggleButton.toggle();
            }
            boolean hasSelect = this.adapter.getSelectedCount() > 0;
            deleteView.setEnabled(hasSelect);
            moveView.setEnabled(hasSelect);
            this.selectAllView.setText(this.adapter.isAllSelected() ? R.string.ew : R.string.eu);
            updateDeleteCount();
        } else {
            try {
                String path = fileList.get(position);
                String link = UrlResolver.resolve(path);

                // Outside edit mode, an intent built over the whole folder list is used when
                // available, with its MIME type taken from the resolved link's extension.
                // Otherwise the link is opened with FileOpener. Any exception is only printed.
                Intent intent = FileIntentHelper.createIntent(context, fileList, path);
                if (intent != null) {
                    String mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(link));
                    intent.setDataAndType(intent.getData(), mimeType);
                    context.startActivity(intent);
                } else {
                    FileOpener.openFile(context, link);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // In edit mode the long press is not consumed. Otherwise it enters edit mode and reuses
        // onItemClick, so the pressed image becomes the first selection.
        if (this.adapter.isEditMode()) {
            return false;
        }
        enterEditMode();
        onItemClick(adapter, view, position);
        return true;
    }
}
