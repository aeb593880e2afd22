/*
 * An adapter for saved pages that knows about edit mode. Binding fills each row from a
 * DownloadRecord, and setEditMode switches every row between the x1 check box and the x7 button by
 * rebinding the whole list.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.browser.browser.download.DownloadRecord;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.lucifer.BaseRecyclerAdapter;
import com.qihoo.lucifer.BaseViewHolder;
import com.truefruit.browser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** The saved web pages' rows: icon, title, size and date; a check box in edit mode, a details button otherwise. */
public class PageAdapter extends BaseRecyclerAdapter<DownloadRecord, BaseViewHolder> {
    private boolean editMode;

    public PageAdapter(Context context, ArrayList<DownloadRecord> pages) {
        super(pages);
        this.context = context;
        this.layoutResId = R.layout.page_list_item;
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, DownloadRecord page) {
        super.onBindViewHolder(holder, page);
        ImageView icon = (ImageView) holder.getView(R.id.x3);
        // Rows are recycled, so the fallback icon must be set whenever a page has no bitmap, or
        // the row would keep the icon of the page it showed before.
        if (page.icon != null) icon.setImageBitmap(page.icon);
        else icon.setImageResource(R.drawable.adv);
        ((TextView) holder.getView(R.id.x5)).setText(page.title);
        ((TextView) holder.getView(R.id.x6)).setText(BitmapSaver.formatSize(page.size) + " "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(page.time)));
        // Exactly one of x1 and x7 is visible at any time.
        holder.getView(R.id.x1).setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.getView(R.id.x7).setVisibility(editMode ? View.GONE : View.VISIBLE);
        // The row and both of its controls are registered for clicks, which are told apart by view
        // id.
        holder.addOnClickListener(R.id.list_item, R.id.x1, R.id.x7);
    }

    @Override
    protected CompoundButton getCheckableView(BaseViewHolder holder) {
        // The same x1 view that edit mode shows is returned as the row's checkable view.
        return (CompoundButton) holder.getView(R.id.x1);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds every row so the visibility switch in onBindViewHolder takes effect at once.
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
