/*
 * Backs the download list: refresh reads every row of the store, skips hidden rows except
 * playlists and replaces the adapter's data. The constructor registers the adapter as a
 * DownloadManager listener, so refresh runs again on every task change. Selection is a set of row
 * ids, so it survives refreshes that rebuild the wrappers. Edit-mode actions call back into
 * DownloadActivity to update counts and buttons. release must be called when the screen closes, or
 * the manager keeps holding the adapter and its activity.
 */
package com.qihoo.browser.browser.download.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.qihoo.browser.browser.download.DownloadManager;
import com.qihoo.browser.dialog.DialogUtil;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.lucifer.BaseQuickAdapter;
import com.qihoo.lucifer.BaseViewHolder;
import com.truefruit.browser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The download list's rows: every task of the downloads store with its progress and state. A tap
 * opens a finished file, pauses a running task or resumes a paused/failed one; in edit mode it
 * selects. The list follows the downloader as tasks change.
 */
public class DownloadAdapter extends BaseQuickAdapter<DownloadItemWrapper, BaseViewHolder>
        implements BaseQuickAdapter.OnItemClickListener, DownloadManager.Listener {

    /** What a delete or move dialog reports once the user has chosen. */
    public interface DownloadDialogCallback {
        void onConfirm();

        default void onCancel() { }
    }

    private final DownloadActivity activity;
    /**
     * Ids rather than positions, so a row stays selected when the list reloads or reorders.
     */
    private final Set<Long> selected = new HashSet<>();
    private boolean editMode;

    public DownloadAdapter(DownloadActivity activity) {
        super(R.layout.download_list_item, new ArrayList<DownloadItemWrapper>());
        this.activity = activity;
        setOnItemClickListener(this);
        DownloadManager.getInstance().addListener(this);
        refresh();
    }

    @Override
    public void onDownloadChanged(long id) {
        // Runs on the main thread, because DownloadManager posts its notifications there.
        refresh();
    }

    /** Reads the store again; shows the list or the empty view. */
    public void refresh() {
        List<DownloadItemWrapper> items = new ArrayList<>();
        DownloadDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        // The store is read on the calling thread, which is the main thread here.
        Cursor c = helper.queryAll();
        try {
            while (c.moveToNext()) {
                DownloadInfo info = helper.parseCursor(c);
                // Hidden rows are skipped, except those whose local URI names a playlist.
                if (info.hidden && !(info.localUri != null && info.localUri.contains(".m3u8"))) continue;
                info.selected = selected.contains(info.id);
                items.add(new DownloadItemWrapper(info));
            }
        } finally {
            c.close();
        }
        getData().clear();
        getData().addAll(items);
        notifyDataSetChanged();
        // An empty result switches the activity to its empty view.
        if (items.isEmpty()) activity.showEmptyView();
        else activity.showList();
    }

    @Override
    protected void convert(BaseViewHolder holder, DownloadItemWrapper item) {
        DownloadInfo info = item.info;
        ((TextView) holder.getView(R.id.x5)).setText(info.title);
        ((TextView) holder.getView(R.id.x6)).setText(describe(info));
        DownloadUtil.loadFileIcon(activity, (ImageView) holder.getView(R.id.x3), info);
        CompoundButton check = (CompoundButton) holder.getView(R.id.x1);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(selected.contains(info.id));
        View row = holder.getView(R.id.list_item);
        if (row instanceof DownloadRowLayout) {
            ProgressOverlay overlay = ((DownloadRowLayout) row).getProgressOverlay();
            // Reset first, because row views are reused and may still carry an earlier task's
            // state.
            overlay.reset();
            if (info.state == DownloadManager.STATUS_SUCCESSFUL) {
                // The overlay gets one state code for finished tasks and others for failed, paused
                // and everything else; only unfinished tasks show a percentage.
                overlay.setState(259);
            } else {
                overlay.setState(info.state == DownloadManager.STATUS_FAILED ? 258
                        : info.state == DownloadManager.STATUS_PAUSED ? 257 : 261);
                // Percentage of bytes done, so 512 of 2048 gives 25; an unknown or zero size shows
                // 0.
                overlay.setProgress(info.fileSize > 0 ? (int) (info.downloadedSize * 100 / info.fileSize) : 0);
            }
        }
        holder.addOnClickListener(R.id.list_item);
    }

    private String describe(DownloadInfo info) {
        switch (info.state) {
            case DownloadManager.STATUS_SUCCESSFUL:
                return BitmapSaver.formatFileSize(info.fileSize) + " "
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(info.lastModified));
            case DownloadManager.STATUS_FAILED:
                return activity.getString(R.string.download_state_failed);
            case DownloadManager.STATUS_PAUSED:
                return activity.getString(R.string.download_state_paused, progressText(info));
            default:
                return progressText(info);
        }
    }

    private static String progressText(DownloadInfo info) {
        return BitmapSaver.formatFileSize(info.downloadedSize) + "/"
                + (info.fileSize > 0 ? BitmapSaver.formatFileSize(info.fileSize) : "?");
    }

    /** A row tapped: select it in edit mode, else open, pause or resume its task. */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Ignores a click that arrives after the data has shrunk.
        if (position < 0 || position >= getData().size()) return;
        DownloadInfo info = getData().get(position).info;
        if (editMode) {
            // remove returns false when the id was not selected, so a single tap toggles it.
            if (!selected.remove(info.id)) selected.add(info.id);
            notifyDataSetChanged();
            updateActions();
            return;
        }
        // Pending and running tasks pause; paused and failed ones resume.
        switch (info.state) {
            case DownloadManager.STATUS_SUCCESSFUL:
                DownloadUtil.openDownloadedFile(activity, info);
                break;
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                DownloadManager.getInstance().pause(info.id);
                break;
            default:
                DownloadManager.resume(activity, info.id);
                break;
        }
    }

    private void updateActions() {
        activity.updateDeleteCount(selected.size());
        if (selected.isEmpty()) {
            activity.disableActions();
        } else {
            activity.enableDelete();
            activity.setRedownloadEnabled(true);
        }
        // The select-all label is reset only while some row is unselected.
        if (selected.size() < getData().size()) activity.setSelectAllText(activity.getString(R.string.m8));
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void clearSelection() {
        selected.clear();
    }

    public boolean hasSelectedItems() {
        return !selected.isEmpty();
    }

    public void checkAll() {
        for (DownloadItemWrapper w : getData()) selected.add(w.info.id);
        notifyDataSetChanged();
        activity.updateDeleteCount(selected.size());
        if (!selected.isEmpty()) activity.setRedownloadEnabled(true);
    }

    public void uncheckAll() {
        selected.clear();
        notifyDataSetChanged();
        activity.updateDeleteCount(0);
    }

    private List<DownloadInfo> selectedInfos() {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadItemWrapper w : getData()) if (selected.contains(w.info.id)) list.add(w.info);
        return list;
    }

    /** Asks, then removes the selected tasks (and their files when ticked). */
    public void deleteSelected() {
        List<DownloadInfo> infos = selectedInfos();
        if (infos.isEmpty()) return;
        long[] ids = new long[infos.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = infos.get(i).id;
        // The second-to-last argument tells the dialog whether every row is selected; on confirm
        // the selection is cleared and edit mode ends.
        DialogUtil.showDeleteDialog(activity, infos, null, ids, null, null, new DownloadDialogCallback() {
            @Override
            public void onConfirm() {
                selected.clear();
                activity.exitEditMode(true);
            }
        }, infos.size() == getData().size(), null);
    }

    public void redownloadSelected() {
        // Each restart deletes the task's file and queues it again from zero.
        for (DownloadInfo info : selectedInfos()) DownloadManager.getInstance().restartDownload(info.id);
        selected.clear();
        activity.exitEditMode(true);
    }

    /** Asks, then removes one task. */
    public void delete(DownloadInfo info) {
        DialogUtil.showClearDownloadItemDialog(activity, info, null, new DownloadDialogCallback() {
            @Override
            public void onConfirm() {
                // Reloads so the deleted row leaves the list.
                refresh();
            }
        }, null);
    }

    public void release() {
        // Pairs with the addListener call in the constructor.
        DownloadManager.getInstance().removeListener(this);
    }
}
