/*
 * Binds DownloadThumbItem entries into RecyclerView grid cells. Each cell shows a rounded
 * thumbnail, a title and a URL, and has either a normal look or an edit (selection) look, chosen
 * by the shared editMode flag. Theme styling is applied once, when a holder is created. Per-item
 * content and edit-mode visibility are set again on every bind. setEditMode and removeSelected
 * change adapter state and then call notifyDataSetChanged, so all cells are rebound with the new
 * state.
 */
package com.qihoo.browser.browser.download.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.doria.box.common.image.url.UrlResolver;
import com.doria.image.ImageLoader;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.util.BitmapUtils;
import com.qihoo.common.util.DisplayUtils;
import com.qihoo.lucifer.BaseRecyclerAdapter;
import com.qihoo.lucifer.BaseViewHolder;
import com.truefruit.browser.R;

import java.util.List;

import kotlin.jvm.functions.Function1;

public class DownloadGridAdapter extends BaseRecyclerAdapter<DownloadThumbItem, BaseViewHolder> {

    /**
     * Read on every bind, so a change only shows through the full rebind that setEditMode
     * triggers.
     */
    private boolean editMode;

    public DownloadGridAdapter(@Nullable List<DownloadThumbItem> data) {
        super(data);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Theme is applied here and not in onBindViewHolder, so a holder keeps the night or day
        // styling that was active when it was inflated.
        BaseViewHolder baseViewHolder = inflateViewHolder(parent, R.layout.dp);
        applyTheme(baseViewHolder);
        return baseViewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull BaseViewHolder holder, @NonNull DownloadThumbItem item) {
        super.onBindViewHolder(holder, item);

        // thumbUrl is passed through UrlResolver.resolve before loading, and the loaded bitmap is
        // rounded with a 4 dp radius converted to pixels by DisplayUtils.dp2px.
        String thumbUrl = item.getThumbUrl();
        ImageView thumbnail = (ImageView) holder.getView(R.id.y1);
        View download = holder.getView(R.id.y0);
        ToggleButton selector = (ToggleButton) holder.getView(R.id.xz);
        TextView title = (TextView) holder.getView(R.id.y3);
        TextView url = (TextView) holder.getView(R.id.y4);
        //thumb gid item
        ImageLoader.INSTANCE
                .load(UrlResolver.resolve(thumbUrl))
                .transform((Function1<Object, Bitmap>) o -> BitmapUtils.toRoundCorner((Bitmap) o, DisplayUtils.dp2px(context, 4.0F)))
                .into(thumbnail);

        // Edit mode hides download and the x2 view and shows selector; normal mode does the
        // reverse. The selector is focusable only in edit mode.
        download.setVisibility(editMode ? View.GONE : View.VISIBLE);
        selector.setFocusable(editMode);
        selector.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.getView(R.id.x2).setVisibility(editMode ? View.GONE : View.VISIBLE);
        title.setText(item.getTitle());
        url.setText("" + item.getUrl());

        // Registers list_item and the selector id with the holder for click dispatch, so both a
        // tap on the cell and a tap on the toggle are reported.
        holder.addOnClickListener(com.bun.miitmdid.R.id.list_item, R.id.xz);
    }

    @Override
    protected CompoundButton getCheckableView(@NonNull BaseViewHolder holder) {
        // Exposes the same ToggleButton used as selector as the item's checkable view.
        return (CompoundButton) holder.getView(R.id.xz);
    }

    private void applyTheme(BaseViewHolder holder) {
        ImageView thumbnail = (ImageView) holder.getView(R.id.y1);
        TextView title = (TextView) holder.getView(R.id.y3);
        TextView url = (TextView) holder.getView(R.id.y4);
        ImageView download = (ImageView) holder.getView(R.id.y0);
        ToggleButton selector = (ToggleButton) holder.getView(R.id.xz);

        boolean nightMode = ThemeModeManager.getInstance().isNightMode();
        @ColorInt int title_color = context.getResources().getColor(
                nightMode ? R.color.ja : R.color.j_);
        @ColorInt int des_color = context.getResources().getColor(
                nightMode ? R.color.jr : R.color.jq);

        // The filter is cleared first, so only night mode adds a gray MULTIPLY tint to the
        // thumbnail. Both branches set the same download image and differ only in backgrounds and
        // that tint.
        thumbnail.clearColorFilter();
        if (nightMode) {
            holder.itemView.setBackgroundResource(R.drawable.et);
            title.setTextColor(title_color);
            url.setTextColor(des_color);
            thumbnail.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            download.setImageResource(R.drawable.a8t);
            selector.setBackgroundResource(R.drawable.ip);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.es);
            title.setTextColor(title_color);
            url.setTextColor(des_color);
            download.setImageResource(R.drawable.a8t);
            selector.setBackgroundResource(R.drawable.io);
        }
    }

    public void removeSelected() {
        // Removes from items every element equal to one in getSelectedItems, including duplicates,
        // then rebinds all cells. With nothing selected the list is unchanged but still refreshed.
        items.removeAll(getSelectedItems());
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }
}
