/*
 * Shows a list of image URLs as square thumbnails in a RecyclerView grid, with checkboxes that
 * appear only in edit mode. The cell size starts at 86dp and is recomputed from the grid's span
 * count and the screen width when the adapter is attached. Each cell's size and theme are fixed
 * when its holder is created; binding loads the image and toggles the checkbox. clearItems removes
 * the selected entries.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.doria.box.image.source.url.UrlResolver;
import com.doria.image.ImageLoader;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.util.CommonUtils;
import com.qihoo.common.util.DisplayUtils;
import com.qihoo.lucifer.BaseRecyclerAdapter;
import com.qihoo.lucifer.BaseViewHolder;
import com.truefruit.browser.R;

import java.util.List;

public class FileGridAdapter extends BaseRecyclerAdapter<String, BaseViewHolder> {

    public int columnCount;
    /**
     * Holds the thumbnail width and height, always set to the same value so cells stay square.
     */
    private final int[] itemSize = new int[2];
    private boolean editMode;

    public FileGridAdapter(Context context, @Nullable List<String> data) {
        super(data);
        // Default 86dp square, used until onAttachedToRecyclerView finds a GridLayoutManager.
        itemSize[1] = itemSize[0] = DisplayUtils.dp2px(context, 86);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int columnCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int screenWidth = CommonUtils.getScreenWidth(recyclerView.getContext());
            final int space = DisplayUtils.dp2px(recyclerView.getContext(), 4);
            final int itemsize = (int) ((screenWidth - (columnCount + 1) * space) / columnCount + 0.5f);
            itemSize[1] = itemSize[0] = itemsize;
        }
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The size is copied into the layout params only here, so a later size change affects only
        // holders created afterwards.
        BaseViewHolder viewHolder = inflateViewHolder(parent, R.layout.dm);
        ImageView thumbnail = (ImageView) viewHolder.getView(R.id.xy);
        thumbnail.getLayoutParams().width = itemSize[0];
        thumbnail.getLayoutParams().height = itemSize[1];
        applyItemTheme(viewHolder);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull BaseViewHolder holder, @NonNull String item) {
        super.onBindViewHolder(holder, item);
        ImageView thumbnail = (ImageView) holder.getView(R.id.xy);
        View checkbox = holder.getView(R.id.xz);
        final boolean nightMode = ThemeModeManager.getInstance().isNightMode();
        // The placeholder follows night mode, so the empty cell matches the theme while the image
        // loads.
        ImageLoader.instance.load(UrlResolver.resolve(item)).placeholder(nightMode ? R.drawable.dl : R.drawable.dk).into(thumbnail);
        holder.setClickableIds(new int[]{com.bun.miitmdid.R.id.list_item, R.id.xz});
        // Hidden checkboxes use GONE so they take no space in normal mode.
        checkbox.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected CompoundButton getCheckableView(@NonNull BaseViewHolder holder) {
        return (CompoundButton) holder.getView(R.id.xz);
    }

    /**
     * Runs once per holder at creation, so a theme change reaches only holders created afterwards;
     * night mode darkens the thumbnail with a gray multiply and swaps the checkbox background.
     */
    private void applyItemTheme(BaseViewHolder holder) {
        ImageView thumbnail = (ImageView) holder.getView(R.id.xy);
        View checkbox = holder.getView(R.id.xz);
        thumbnail.clearColorFilter();
        if (ThemeModeManager.getInstance().isNightMode()) {
            thumbnail.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            checkbox.setBackgroundResource(R.drawable.ip);
        } else {
            checkbox.setBackgroundResource(R.drawable.io);
        }
    }

    public void clearItems() {
        // Removes only the selected entries, not the whole list, and then redraws every row.
        items.removeAll(getSelectedItems());
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Rebinds all rows so every checkbox shows or hides at once.
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
