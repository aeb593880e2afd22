/*
 * Shows the downloads of one category as a list, lets the user open or inspect an entry, and lets
 * the user select entries to move or delete. The list is built once in initViews from
 * DownloadQueryHelper.queryByCategory. The items list is handed to DownloadListAdapter, so moves,
 * renames and deletions edit that shared list and then rely on the adapter to redraw. Edit mode
 * lives in the adapter: enterEditMode and exitEditMode swap the edit bar for the bottom action bar
 * and reset the buttons, and row taps branch on that mode. Results of the path selector and the
 * detail screen come back through onActivityResult, keyed by request code.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.activity.ActivityBase;
import com.qihoo.browser.browser.download.DownloadQueryHelper;
import com.qihoo.browser.coffer.DividerItemDecoration;
import com.qihoo.browser.coffer.ScrollTouchHelper;
import com.qihoo.browser.dialog.DialogUtil;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.dotting.DottingUtil;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.common.base.LogUtils;
import com.qihoo.lucifer.BaseQuickAdapter;
import com.truefruit.browser.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DownloadChildActivity extends ActivityBase implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private TextView selectAllView;
    private TextView moveView;
    private TextView deleteView;
    private TextView finishView;
    private TextView editView;
    private View editLayout;
    private View bottomLayout;
    private View divider;
    private DownloadListAdapter adapter;
    /**
     * Entries backing the adapter: filled in initViews, changed in place after a move or rename,
     * and shrunk when a delete is confirmed.
     */
    List<DownloadInfo>  items=new ArrayList<DownloadInfo>();

    /**
     * In edit mode a tap updates the selection and the action bar; outside edit mode it either
     * opens the detail screen or opens the file.
     */
    private  BaseQuickAdapter.OnItemClickListener itemClickListener=new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if(DownloadChildActivity.this.adapter.isEditMode()){
                // Only a tap on the row view itself toggles its ToggleButton here; taps on other
                // child views skip the toggle but still refresh the bar below.
                if(view.getId() == com.bun.miitmdid.R.id.list_item) {
                    ((ToggleButton)view.findViewById(R.id.x1)).toggle();
                }
                // Move and delete stay disabled while nothing is selected, so clearing the last
                // selected row turns both off again.
                boolean hasSelected = DownloadChildActivity.this.adapter.getSelectedCount() > 0;
                deleteView.setEnabled(hasSelected);
                moveView.setEnabled(hasSelected);
                selectAllView.setText(DownloadChildActivity.this.adapter.isAllSelected() ? R.string.ew
                        : R.string.eu);
                updateSelectedCount();
            }else {
                DownloadInfo info=(DownloadInfo) DownloadChildActivity.this.adapter.getItem(position);
                    // A tap on child R.id.x7 opens FileDetailActivity only when the path is set
                    // and the file still exists on disk; otherwise it shows the R.string.pp toast.
                    // The return keeps the file from also being opened.
                    if (view.getId()==R.id.x7){
                        if(info != null) {
                            String filePath = info.filePath;
                            if(filePath != null && new File(filePath).exists()) {
                                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Details");
                                Intent intent = new Intent(DownloadChildActivity.this, FileDetailActivity.class);
                                intent.putExtra("file", info.filePath);
                                intent.putExtra("size", BitmapSaver.formatFileSize(info.totalBytes));
                                // The timestamp is built from lastModified as year-month-day
                                // hour:minute:second, using Locale.CHINA.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                                intent.putExtra("time", format.format(new Date(info.lastModified)));
                                // The _id extra is how the result handler for DOWNLOAD_ITEM_CLICK
                                // finds the row to rename.
                                intent.putExtra("_id", info.id);
                                intent.putExtra("from", 2);
                                startActivityForResult(intent, DOWNLOAD_ITEM_CLICK);
                            } else {
                                ToastHelper.getInstance().show(DownloadChildActivity.this, getString(R.string.pp));
                            }
                        }else {
                            ToastHelper.getInstance().show(DownloadChildActivity.this, getString(R.string.pp));
                        }
                        return;
                    }
                // Any other tap outside edit mode hands the entry to
                // DownloadUtil.openDownloadedFile.
                DownloadUtil.openDownloadedFile(DownloadChildActivity.this, info);
            }
        }
    };

    private BaseQuickAdapter.OnItemLongClickListener itemLongClickListener = new BaseQuickAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            // A long press outside edit mode enters it and returns true. Inside edit mode it
            // returns false and changes nothing.
            if(!DownloadChildActivity.this.adapter.isEditMode()) {
                enterEditMode();
                itemClickListener.onItemClick(adapter,view,position);//第一次长按同时进行选择操作
                return true;
            }
            return false;
        }
    };

    /**
     * Request code for FileDetailActivity, matched by the DOWNLOAD_ITEM_CLICK case in
     * onActivityResult.
     */
    public static final int DOWNLOAD_ITEM_CLICK = 32;
    private String title = "";
    /**
     * Stays -1 only if reading the intent throws; otherwise onCreate replaces it.
     */
    int type = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.di);
        // Any failure while reading the extras is swallowed, so type and title keep their field
        // defaults.
        try {
            Intent intent = getIntent();
            // With no "type" extra, every category is queried.
            type = intent.getIntExtra("type" ,DownloadQueryHelper.ALL);
            title = intent.getStringExtra("title");
        } catch (Exception e) {

        }

        // Must run after type and title are read, because initViews queries by type and shows the
        // title.
        initViews();
    }

    private void initViews() {
        findViewById(R.id.gl).setOnClickListener(this);
        ((TextView) findViewById(com.bun.miitmdid.R.id.title)).setText(title);
        this.recyclerView = (RecyclerView) findViewById(R.id.x8);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<DownloadInfo> downInfos = DownloadQueryHelper.queryByCategory(type);
        Iterator<DownloadInfo> it = downInfos.iterator();
        while(it.hasNext()) {
            DownloadInfo info = it.next();
            // Entries whose deleted flag is not zero are left out; for example, three results with
            // one marked deleted give a list of two.
            if(info.deleted == 0)
                items.add(info);
        }

        adapter = new DownloadListAdapter(items);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // In day mode the divider decoration is given to both the touch helper and the
        // RecyclerView; in night mode no divider is added.
        ScrollTouchHelper scrollTouchHelper = ScrollTouchHelper.create(recyclerView, null);
        recyclerView.setOnTouchListener(scrollTouchHelper);
        boolean isNight = ThemeModeManager.getInstance().isNightMode();
        if (!isNight) {
            DividerItemDecoration decor = new DividerItemDecoration();
            scrollTouchHelper.setItemDecoration(decor);
            recyclerView.addItemDecoration(decor);
        }
        emptyView = (TextView) findViewById(R.id.x_);

        selectAllView = (TextView) findViewById(R.id.xb);
        // Starts on R.string.m8; enterEditMode later switches this label to R.string.eu.
        selectAllView.setText(getResources().getString(R.string.m8));
        moveView = (TextView) findViewById(R.id.xc);
        deleteView = (TextView) findViewById(R.id.xd);
        finishView = (TextView) findViewById(R.id.xe);
        editView = (TextView) findViewById(R.id.xg);
        editLayout = findViewById(R.id.xf);
        bottomLayout = findViewById(R.id.xa);
        divider = findViewById(R.id.x9);
        selectAllView.setOnClickListener(this);
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        editView.setOnClickListener(this);

        // Both branches call exitEditMode, so the screen always opens outside edit mode with the
        // bars set to match.
        if(items == null || items.size() == 0) {
            showEmptyState();
        } else {
            showListState();
        }
    }

    /**
     * Sets the delete label to R.string.iq when nothing is selected. Otherwise R.string.kz is
     * formatted with the count, so three selected rows give kz filled with 3.
     */
    private void updateSelectedCount() {
        int selectCount = adapter.getSelectedCount();
        if (selectCount == 0) {
            deleteView.setText(R.string.iq);
        } else {
            String tip = getApplicationContext().getResources().getString(R.string.kz, selectCount);
            deleteView.setText(tip);
        }
    }

    /**
     * Request code for DownloadPathSelectorActivity, which the move button starts.
     */
    private static final int COFFER_ADD_LOCAL = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case COFFER_ADD_LOCAL:
                if(data == null) {
                    return;
                }
                try {
                    // The selector returns the target directory and the same path-to-id map that
                    // the move button sent it.
                    String dir = data.getStringExtra("dir");
                    HashMap<String,Long> fileIds = (HashMap<String, Long>) data.getSerializableExtra("files");
                    // A missing directory or a missing or empty map ends the handler with the list
                    // untouched.
                    if(dir != null && fileIds != null && fileIds.size() >= 1) {
                        ArrayList<String> addFiles = new ArrayList<String>();
                        for(String file : fileIds.keySet()) {
                            addFiles.add(file);
                            // Each row whose id matches the id of a returned path gets its
                            // filePath and uri pointed at the directory plus the old file name.
                            // For example, /a/b.apk moved to /c becomes /c/b.apk. This happens
                            // before BitmapSaver.moveFiles runs.
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).id == fileIds.get(file)) {
                                    File f = new File(items.get(i).filePath);
                                    File nf = new File(dir + "/" + f.getName());
                                    items.get(i).filePath = nf.getAbsolutePath();
									items.get(i).uri = Uri.fromFile(nf).toString();
                                }
                            }
                        }
                        BitmapSaver.moveFiles(this, addFiles, dir);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    else {
                        return;
                    }
                }catch (Exception e) {
                    LogUtils.Logger.error("DownloadChildActivity", e.getMessage());
                    break;
                }
            //use for download file detail
            case DOWNLOAD_ITEM_CLICK:
                // Result of FileDetailActivity; only RESULT_OK applies a rename.
                if (data == null) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    long itemId = data.getLongExtra("_id", -1);
                    String newName = data.getStringExtra("newName");
                    for (int i = 0; i < items.size(); i++) {
                        // The matching row takes the new name as its title and keeps its directory
                        // with the file name swapped, so /d/old.txt renamed to new.txt becomes
                        // /d/new.txt.
                        if (items.get(i).id == itemId) {
                            // The title is assigned first, so if building the new path throws, the
                            // title change remains and the exception is dropped.
                            try {
                                items.get(i).title = newName;
                                String oldPath = items.get(i).filePath;
                                File nf = new File(oldPath.substring(0, oldPath.lastIndexOf('/') + 1) + newName);
                                items.get(i).filePath = nf.getAbsolutePath();
                                items.get(i).uri = Uri.fromFile(nf).toString();
                            } catch (Exception e) {

                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }



    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow leaves edit mode when it is active, and closes the screen otherwise.
            case R.id.gl:
                if (adapter.isEditMode()){
                    exitEditMode();
                } else {
                    finish();
                }
                break;
            case R.id.xb:
                // Select-all flips between selecting and clearing every row, then refreshes move,
                // delete and the count the same way a row tap does.
                if (adapter.isAllSelected()) {
                    DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_CancelSelectAll");
                    adapter.unselectAll();
                    selectAllView.setText(getResources().getString(
                            R.string.m8));
                } else {
                    DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_SelectAll");
                    adapter.selectAll();
                    selectAllView.setText(getResources().getString(
                            R.string.ew));
                }
                boolean hasSelected = adapter.getSelectedCount() > 0;
                deleteView.setEnabled(hasSelected);
                moveView.setEnabled(hasSelected);
                updateSelectedCount();
                break;
            case R.id.xc:
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Remove");
                Intent intent = new Intent(this, DownloadPathSelectorActivity.class);
                intent.putExtra("pathSelect",true);
                intent.putExtra("path",Environment.getExternalStorageDirectory().getAbsolutePath());
                // Selected rows are keyed by filePath, so two selected rows with the same path
                // send only the last id.
                HashMap<String,Long> fids = new HashMap<String,Long>();
                for(DownloadInfo info : adapter.getSelectedItems()) {
                    fids.put(info.filePath,info.id);
                }
                intent.putExtra("files",fids);
                startActivityForResult(intent,COFFER_ADD_LOCAL);
                // Edit mode is left right away, before the selector returns its result.
                exitEditMode();
                break;
            case R.id.xd:
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Delete");
                showDeleteDialog();
                break;
            case R.id.xe:
                exitEditMode();
                break;
            case R.id.xg:
                enterEditMode();
                break;
        }
    }

    /**
     * Shows the edit bar, hides the action bar and turns the adapter's edit mode off. The edit
     * button is disabled once the adapter has no data.
     */
    public void exitEditMode() {
        editLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        adapter.setEditMode(false);
        if (adapter.getData().size() < 1) {
            editView.setEnabled(false);
        }
    }

    /**
     * Resets the action bar to a state with nothing selected: move and delete disabled, and the
     * delete label without a count.
     */
    private void enterEditMode() {
        DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_DownloadCategory_Edit");
        editLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
        selectAllView.setText(R.string.eu);
        moveView.setEnabled(false);
        deleteView.setEnabled(false);
        deleteView.setText(R.string.iq);
    }

    @Override
    public void onThemeChanged(ThemeModel skin) {
        super.onThemeChanged(skin);
        // Both branches recolor the same views from paired resources; only the empty view gets a
        // single color rather than a ColorStateList.
        if (skin.getThemeMode() != ThemeModel.TYPE_NIGHT) {
            ColorStateList itemColor = getResources().getColorStateList(
                    R.color.v9);
            deleteView.setTextColor(getResources().getColorStateList(
                    R.color.vh));
            editView.setTextColor(itemColor);
            selectAllView.setTextColor(itemColor);
            moveView.setTextColor(itemColor);
            finishView.setTextColor(itemColor);
            emptyView.setTextColor(getResources()
                    .getColor(R.color.jn));
            divider
                    .setBackgroundResource(R.color.i6);
            bottomLayout
                    .setBackgroundResource(R.color.i9);
            editLayout
                    .setBackgroundResource(R.color.i9);
        } else {
            ColorStateList itemColor = getResources().getColorStateList(
                    R.color.v_);
            deleteView.setTextColor(getResources().getColorStateList(
                    R.color.vi));
            editView.setTextColor(itemColor);
            selectAllView.setTextColor(itemColor);
            moveView.setTextColor(itemColor);
            finishView.setTextColor(itemColor);
            emptyView.setTextColor(getResources()
                    .getColor(R.color.jo));
            divider
                    .setBackgroundResource(R.color.i7);
            bottomLayout
                    .setBackgroundResource(R.color.i_);
            editLayout
                    .setBackgroundResource(R.color.i_);
        }
    }

    private void showEmptyState() {
        // exitEditMode makes editLayout visible, so the GONE set just after it has to come second
        // to hide the edit bar on an empty list.
        exitEditMode();
        recyclerView.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // A dialog that claims the back press wins first, then leaving edit mode, then normal back
        // handling.
        if (SlideBaseDialog.intercept(this)) {
            return;
        } else {
            if (adapter.isEditMode()) {
                exitEditMode();
                return;
            } else {
                super.onBackPressed();
            }
        }
    }

    private void showListState() {
        // exitEditMode comes first so that the visibilities set here are the final ones.
        exitEditMode();
        emptyView.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Gathers the ids of the selected rows into a long array and passes them, with the selected
     * items and the all-selected flag, to DialogUtil.showDeleteDialog. On confirm the selected
     * rows are removed from the shared list and edit mode is left; the empty state is shown if no
     * rows remain.
     */
    public void showDeleteDialog() {
        ArrayList<Long> downloadIDList = new ArrayList<Long>();
        final List<DownloadInfo> selected = adapter.getSelectedItems();
        for (int i = 0; i < selected.size(); i++) {
            downloadIDList.add(selected.get(i).id);
        }
        long[] ids = new long[downloadIDList.size()];
        for (int j = 0; j < ids.length; j++) {
            ids[j] = downloadIDList.get(j);
        }
        DialogUtil.showDeleteDialog(DownloadChildActivity.this, selected,
                null, ids, null, null, new DownloadAdapter.DownloadDialogCallback() {
                    @Override
                    public void onConfirm() {
                        items.removeAll(selected);
                        exitEditMode();
                        if (items.isEmpty()) showEmptyState();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, adapter.isAllSelected(), null);
    }
}
