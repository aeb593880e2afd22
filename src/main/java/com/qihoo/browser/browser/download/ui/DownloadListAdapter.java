/*
 * Binds DownloadInfo entries into RecyclerView rows, each showing a title, a size-and-date line,
 * and either an image thumbnail or a file-type icon. Night or day styling is applied once, when
 * the holder is created. Content, the image-versus-icon choice and edit-mode visibility are set on
 * every bind. setEditMode flips the shared flag and rebinds all rows, switching between the info
 * button and the selection toggle.
 */
package com.qihoo.browser.browser.download.ui;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.doria.image.ImageLoader;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.util.FileFormatUtil;
import com.qihoo.lucifer.BaseRecyclerAdapter;
import com.qihoo.lucifer.BaseViewHolder;
import com.truefruit.browser.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownloadListAdapter extends BaseRecyclerAdapter<DownloadInfo, BaseViewHolder> {

    /**
     * Read on every bind; changes reach visible rows only through the rebind in setEditMode.
     */
    private boolean editMode;

    public DownloadListAdapter(@Nullable List<DownloadInfo> data) {
        super(data);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Theme is applied only at creation, so a holder keeps the mode that was active when it
        // was inflated.
        BaseViewHolder baseViewHolder = inflateViewHolder(parent, R.layout.dh);
        applyTheme(baseViewHolder);
        return baseViewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull BaseViewHolder holder, @NonNull DownloadInfo item) {
        super.onBindViewHolder(holder, item);

        ToggleButton selector = (ToggleButton) holder.getView(R.id.x1);
        ImageView typeImage = (ImageView) holder.getView(R.id.x3);
        ImageView thumbImage = (ImageView) holder.getView(R.id.x4);
        TextView titleText = (TextView) holder.getView(R.id.x5);
        TextView desText = (TextView) holder.getView(R.id.x6);
        ImageView info = (ImageView) holder.getView(R.id.x7);

        // A null title is shown as an empty string.
        titleText.setText(item.title == null ? "" : item.title);

        // createTime is treated as epoch milliseconds and formatted as yyyy-MM-dd HH:mm in the
        // default time zone, using a new formatter on each bind. desText becomes the formatted
        // size, one space, then this date.
        String dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.CHINA).format(new Date(item.createTime));

        desText.setText(FileFormatUtil.formatFileSize(item.fileSize) + " " + dateText);
        selector.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The x2 view and the selector are never visible together: edit mode shows only the
        // selector.
        holder.getView(R.id.x2).setVisibility(editMode ? View.GONE : View.VISIBLE);

        if (FileFormatUtil.isMimeTypeMatch("image/*", item.mimeType)) {
            thumbImage.setVisibility(View.VISIBLE);
            typeImage.setVisibility(View.GONE);
            ImageLoader.INSTANCE
                    .load(item.thumbnailUrl == null ? "" : item.thumbnailUrl)
                    .into(thumbImage);
            // Cleared before the night check because holders are recycled. Without it, a view
            // tinted gray on an earlier bind would stay gray in day mode.
            thumbImage.clearColorFilter();
            if (ThemeModeManager.getInstance().isNightMode()) {
                thumbImage.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        } else {
            thumbImage.setVisibility(View.GONE);
            typeImage.setVisibility(View.VISIBLE);
            DownloadUtil.loadFileIcon(context, typeImage, item);
            typeImage.clearColorFilter();
            if (ThemeModeManager.getInstance().isNightMode()) {
                typeImage.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }

        // The info button is shown only outside edit mode, mirroring the selector.
        if (editMode) {
            info.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.VISIBLE);
        }

        // Registers clicks on list_item, the selector (x1) and the info button (x7).
        holder.addOnClickListener(com.bun.miitmdid.R.id.list_item, R.id.x1, R.id.x7);
    }

    @Override
    protected CompoundButton getCheckableView(@NonNull BaseViewHolder holder) {
        // Exposes the selector toggle as the row's checkable view.
        return (CompoundButton) holder.getView(R.id.x1);
    }

    private void applyTheme(BaseViewHolder holder) {
        ToggleButton selector = (ToggleButton) holder.getView(R.id.x1);
        TextView titleText = (TextView) holder.getView(R.id.x5);
        TextView desText = (TextView) holder.getView(R.id.x6);
        ImageView info = (ImageView) holder.getView(R.id.x7);

        boolean nightMode = ThemeModeManager.getInstance().isNightMode();
        @ColorInt int title_color = context.getResources().getColor(
                nightMode ? R.color.ja : R.color.j_);
        @ColorInt int des_color = context.getResources().getColor(
                nightMode ? R.color.jr : R.color.jq);

        // The title and description colours were already chosen by mode above. The branches differ
        // only in the item and selector backgrounds and the info icon.
        if (nightMode) {
            holder.itemView.setBackgroundResource(R.drawable.et);
            selector.setBackgroundResource(R.drawable.ip);
            titleText.setTextColor(title_color);
            desText.setTextColor(des_color);
            info.setImageResource(R.drawable.a9o);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.es);
            selector.setBackgroundResource(R.drawable.io);
            titleText.setTextColor(title_color);
            desText.setTextColor(des_color);
            info.setImageResource(R.drawable.a9n);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Rebinds every row so selector and info visibility follow the new flag.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
