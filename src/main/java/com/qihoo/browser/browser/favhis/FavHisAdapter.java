/*
 * Shows bookmark-style rows in a RecyclerView for two categories, "youlike" and "duanzi", and
 * tracks which rows the user has checked. Each holder is built from a layout chosen by category
 * and view type and is themed once when it is created. Each bind then fills in text, icons and
 * edit-mode controls. The row type comes from BookmarkItem.type and from the row count given to
 * setItemCount. The category must be set before any holder is created, bound or typed, because the
 * switches on it throw a NullPointerException on null. editMode and itemCount are only read during
 * binding and typing, so they take effect on the next refresh.
 */
package com.qihoo.browser.browser.favhis;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.doria.image.ImageLoader;
import com.qihoo.browser.ImageLoadConfig;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapUtils;
import com.qihoo.browser.util.NetworkUtil;
import com.qihoo.common.util.DisplayUtils;
import com.qihoo.lucifer.BaseRecyclerAdapter;
import com.qihoo.lucifer.BaseViewHolder;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Works on the base adapter's data list, its position-keyed selectedItems, its context and its
 * refresh().
 */
public class FavHisAdapter extends BaseRecyclerAdapter<BookmarkItem, BaseViewHolder> {

    /**
     * These values are used as view types and are also compared with BookmarkItem.type in the
     * selection checks, where an item type of 1 marks a top row.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_TOP = 1;
    private final int TYPE_BOTTOM = 2;
    private String category;
    private boolean editMode;
    /**
     * getItemType compares positions against this count rather than data.size(). It starts at 0,
     * so no row counts as the last row until setItemCount is called.
     */
    private int itemCount = 0;

    public FavHisAdapter(@Nullable List<BookmarkItem> data) {
        super(data);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    protected CompoundButton getCheckButton(@NonNull BaseViewHolder holder) {
        // The check button is cast from the view with this id, and applyTheme reads the same id as
        // a ToggleButton.
        return (CompoundButton) holder.getView(R.id.x1);
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Theming runs only here, once per holder. Backgrounds and color filters set for one theme
        // stay on a recycled holder until a new holder is created.
        BaseViewHolder holder = super.createBaseViewHolder(parent, getLayoutId(viewType));
        applyTheme(holder, viewType);
        return holder;
    }

    /**
     * For "youlike", normal rows get one layout, and top and bottom rows share another. Every
     * other category yields 0.
     */
    private int getLayoutId(int viewType) {
        switch (this.category) {
            case "youlike":
                switch (viewType) {
                    case TYPE_NORMAL:
                        return R.layout.hb;
                    case TYPE_TOP:
                    case TYPE_BOTTOM:
                        return R.layout.ha;
                }
            case "duanzi":
                break;
        }
        return 0;
    }

    @Override
    protected void convert(@NonNull final BaseViewHolder holder, @NonNull final BookmarkItem item) {
        CompoundButton compoundButton = getCheckButton(holder);
        // Every row gets a click on list_item. Alpha is reset on each bind because recycled views
        // keep whatever alpha they last had.
        holder.addOnClickListener(com.bun.miitmdid.R.id.list_item);
        holder.getView(com.bun.miitmdid.R.id.list_item).setAlpha(1.0f);
        switch (this.category) {
            case "duanzi":
                compoundButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                compoundButton.setFocusable(editMode);

                TextView title = (TextView) holder.getView(R.id.aaz);
                // The plain item.text is preferred. Otherwise the title is parsed as HTML, and if
                // both are empty the title is blank.
                title.setText(TextUtils.isEmpty(item.text) ? (
                                TextUtils.isEmpty(item.title) ?
                                        "" : Html.fromHtml(item.title)) : item.text);

                holder.addOnClickListener(R.id.x1);
                break;
            case "youlike":
                switch (holder.getViewType()) {
                    case TYPE_NORMAL:
                        compoundButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                        holder.addOnClickListener(R.id.x1);

                        ImageView titleViewIcon = (ImageView) holder.getView(R.id.a_x);
                        Space space = (Space) holder.getView(R.id.x2);
                        // The spacer and the check button swap places: the spacer shows outside
                        // edit mode and the button shows inside it.
                        space.setVisibility(editMode ? View.GONE : View.VISIBLE);
                        // Rank badge
                        switch (item.rank) {
                            case 1:
                                titleViewIcon.setImageResource(R.drawable.we);
                                break;
                            case 2:
                                titleViewIcon.setImageResource(R.drawable.wd);
                                break;
                            case 3:
                                titleViewIcon.setImageResource(R.drawable.wc);
                                break;
                            // Any rank other than 1, 2 or 3, including 0, clears the badge by
                            // setting image resource 0.
                            default:
                                titleViewIcon.setImageResource(0);
                                break;
                        }

                        TextView title1 = (TextView) holder.getView(R.id.x5);
                        title1.setText(TextUtils.isEmpty(item.title) ? "" : Html.fromHtml(item.title));

                        FrameLayout platformLayout = (FrameLayout) holder.getView(R.id.a_w);

                        // The whole platform block collapses when the item has no icon URL.
                        platformLayout.setVisibility(TextUtils.isEmpty(item.iconUrl) ? View.GONE : View.VISIBLE);

                        ImageView platformIcon = (ImageView) holder.getView(R.id.x3);
                        // The placeholder color is picked by night mode at bind time, unlike the
                        // color filters set in applyTheme.
                        loadImage(platformIcon, item.iconUrl, new ColorDrawable(
                                        context.getResources().getColor(
                                                ThemeModeManager.getInstance().isNightMode() ? R.color.i4 : R.color.i3 )));

                        TextView platformName = (TextView) holder.getView(R.id.a_v);
                        platformName.setText(item.platformName);
                        if (platformLayout.getVisibility() == View.VISIBLE) {
                            // Keep the name's space while the platform icon is shown
                            platformName.setVisibility(TextUtils.isEmpty(item.platformName) ? View.INVISIBLE : View.VISIBLE);
                            // This path returns early, so the base convert is called here too,
                            // keeping it on every bind path.
                            super.convert(holder, item);
                            return;
                        }
                        // With no platform icon, an empty name collapses fully instead of keeping
                        // its space.
                        platformName.setVisibility(TextUtils.isEmpty(item.platformName) ? View.GONE : View.VISIBLE);
                        break;
                    case TYPE_TOP:
                    case TYPE_BOTTOM:
                        // The view under a_u is shown only on the bottom row and hidden on top
                        // rows.
                        if (holder.getViewType() == TYPE_BOTTOM) {
                            holder.getView(R.id.a_u).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.a_u).setVisibility(View.GONE);
                        }

                        compoundButton.setVisibility(editMode
                                ? View.VISIBLE : View.GONE);

                        Space space1 = (Space) holder.getView(R.id.x2);

                        holder.addOnClickListener(R.id.x1);

                        ImageView icon = (ImageView) holder.getView(R.id.x3);
                        // Top and bottom rows always show the same fixed icon, whatever the item
                        // holds.
                        icon.setImageResource(R.drawable.a76);



                        ImageView delete = (ImageView) holder.getView(R.id.x7);
                        holder.addOnClickListener(R.id.x7);
                        // The delete image switches with edit mode. This replaces the image
                        // applyTheme set when the holder was created.
                        delete.setImageResource( editMode
                                ? R.drawable.a71 : R.drawable.a8t);

                        space1.setVisibility(editMode ? View.GONE : View.VISIBLE);

                        TextView title2 = (TextView) holder.getView(R.id.x5);
                        title2.setText(TextUtils.isEmpty(item.title) ? "" : Html.fromHtml(item.title));
                        break;
                }
                break;
        }
        // Base binding runs after the category-specific setup.
        super.convert(holder, item);
    }

    @Override
    protected int getItemType(int position) {
        BookmarkItem bookmarkItem = this.getItem(position);
        // Outside "youlike", or for a missing item, every row is normal.
        if (!"youlike".equals(category) || bookmarkItem == null) {
            return TYPE_NORMAL;
        }

        // For example, with itemCount 5 and type 1, position 4 gives TYPE_BOTTOM and position 2
        // gives TYPE_TOP. Any other item type gives TYPE_NORMAL.
        if (position == itemCount - 1) {
            return (bookmarkItem.type == 1) ? TYPE_BOTTOM : TYPE_NORMAL;
        }
        return (bookmarkItem.type == 1) ? TYPE_TOP : TYPE_NORMAL;
    }

    public void setItems(ArrayList<BookmarkItem> items) {
        // Null clears the list, and otherwise the items are copied into the existing list.
        // itemCount is not touched here, so setItemCount must follow.
        if (items == null) {
            this.data.clear();
        } else {
            this.data.clear();
            this.data.addAll(items);
        }
        this.refresh();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public boolean hasSelection() {
        // A selection exists only if at least one selectedItems entry holds a non-null item.
        for (int i = 0; i < this.selectedItems.size(); i++) {
            BookmarkItem bookmarkItem = this.selectedItems.valueAt(i);
            if (bookmarkItem != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isPartialSelection() {
        // This is true when something is checked but neither the full top group nor every counted
        // row is checked.
        return hasSelection() && !isAllTopSelected() && !isAllSelected();
    }

    public boolean isAllTopSelected() {
        // The result starts false, so a list with no type-1 items returns false. With two type-1
        // items where only one is checked, the loop returns false at the unchecked one.
        boolean selectTop = false;
        for (int i = 0; i < this.data.size(); i++) {
            BookmarkItem bookmarkItem = this.data.get(i);
            if (bookmarkItem.type != TYPE_NORMAL) {
                if (bookmarkItem.type == TYPE_TOP) {
                    selectTop = true;
                }
                // Rows whose type is neither 0 nor 1 are skipped, and selectedItems is looked up
                // by the row's position in data.
                if (bookmarkItem.type == TYPE_TOP && this.selectedItems.indexOfKey(i) < 0) {
                    return false;
                }
            }
        }
        return selectTop;
    }

    public boolean isAllSelected() {
        for (int i = 0; i < this.data.size(); i++) {
            BookmarkItem bookmarkItem = this.data.get(i);
            // Only rows of type 0 or 1 must be checked, so rows of type 2 never block the result,
            // and an empty list returns true.
            if ((bookmarkItem.type == TYPE_NORMAL|| bookmarkItem.type == TYPE_TOP) && this.selectedItems.indexOfKey(i) < 0) {
                return false;
            }
        }
        return true;
    }

    public ArrayList<BookmarkItem> getSelectedTopItems() {
        // Results follow selectedItems' own index order, and null entries are dropped.
        ArrayList<BookmarkItem> list = new ArrayList<>();
        for (int i = 0; i < this.selectedItems.size(); i++) {
            BookmarkItem bookmarkItem = this.selectedItems.valueAt(i);
            if (bookmarkItem != null && bookmarkItem.type == TYPE_TOP) {
                list.add(bookmarkItem);
            }
        }
        return list;
    }

    public ArrayList<BookmarkItem> getSelectedItems() {
        ArrayList<BookmarkItem> list = new ArrayList<>();
        for (int i = 0; i < this.selectedItems.size(); i++) {
            BookmarkItem bookmarkItem = this.selectedItems.valueAt(i);
            if (bookmarkItem != null) {
                list.add(bookmarkItem);
            }
        }
        return list;
    }

    /**
     * Gives the id of each non-null selected item, in selectedItems' index order.
     */
    public ArrayList<Integer> getSelectedIds(){
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < this.selectedItems.size(); i++) {
            BookmarkItem bookmarkItem = this.selectedItems.valueAt(i);
            if (bookmarkItem != null) {
                list.add(bookmarkItem.id);
            }
        }
        return list;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Nothing is redrawn here. The new mode only shows once rows are bound again.
        this.editMode = editMode;
    }

    private void loadImage(ImageView imageView, String url, Drawable loading) {

        // Skip the image when loading is off, or off on mobile data
        if (AppSettings.BrowserSettings.getImageLoadMode() == ImageLoadConfig.ImageLoadMode.Disable) {
            url = "";
        } else if (AppSettings.BrowserSettings.getImageLoadMode() == ImageLoadConfig.ImageLoadMode.MobDisable) {
            // Under MobDisable, the URL is blanked only on a mobile connection and kept on any
            // other network type.
            url = (NetworkUtil.getNetworkType() == NetworkUtil.NetworkType.TYPE_MOBILE) ? "" : url;
        }

        // The image is loaded as a bitmap and its corners are rounded with a 4dp radius converted
        // to pixels for this context.
        ImageLoader.INSTANCE
                .load(url)
                .placeholder(loading)
                .asBitmap()
                .transform(new Function1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap invoke(Bitmap bitmap) {
                        return BitmapUtils.toRoundCorner(bitmap, DisplayUtils.dp2px(context,4f));
                    }
                }).into(imageView);
    }

    private void applyTheme(BaseViewHolder holder, int viewType) {
        // The theme is read once per holder creation and not again on later binds.
        ThemeModel themeModel = ThemeModeManager.getInstance().getThemeModel();
        View listItem = holder.getView(com.bun.miitmdid.R.id.list_item);
        ToggleButton toggleButton = (ToggleButton) holder.getView(R.id.x1);
        switch (category) {
            case "duanzi":
                TextView title = (TextView) holder.getView(R.id.aaz);
                // Night mode pairs the night toggle and row backgrounds with a night text color,
                // and day mode uses the day set.
                if (themeModel.isNightMode()) {
                    toggleButton.setBackgroundResource(R.drawable.ip);
                    listItem.setBackgroundResource(R.drawable.ck);
                    title.setTextColor(context.getResources().getColor(R.color.qo));
                } else {
                    toggleButton.setBackgroundResource(R.drawable.io);
                    listItem.setBackgroundResource(R.drawable.cj);
                    title.setTextColor(context.getResources().getColor(R.color.qn));
                }
                break;
            case "youlike":
                switch (viewType) {
                    case TYPE_NORMAL:
                        ImageView titleViewIcon = (ImageView) holder.getView(R.id.a_x);
                        ImageView platFormIcon = (ImageView) holder.getView(R.id.x3);
                        TextView title1 = (TextView) holder.getView(R.id.x5);
                        TextView platFormName = (TextView) holder.getView(R.id.a_v);
                        if (themeModel.isNightMode()) {
                            toggleButton.setBackgroundResource(R.drawable.ip);
                            listItem.setBackgroundResource(R.drawable.ck);
                            // In night mode, icons are darkened by multiplying with gray. Day mode
                            // clears the filter, so a reused holder does not keep it.
                            platFormIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                            titleViewIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        } else {
                            toggleButton.setBackgroundResource(R.drawable.io);
                            listItem.setBackgroundResource(R.drawable.cj);
                            platFormIcon.clearColorFilter();
                            titleViewIcon.clearColorFilter();
                        }
                        break;
                    case TYPE_TOP:
                    case TYPE_BOTTOM:
                        ImageView icon = (ImageView) holder.getView(R.id.x3);
                        TextView title2 = (TextView) holder.getView(R.id.x5);
                        ImageView deleteIcon = (ImageView) holder.getView(R.id.x7);
                        if (themeModel.isNightMode()) {
                            toggleButton.setBackgroundResource(R.drawable.ip);
                            listItem.setBackgroundResource(R.drawable.ck);
                            icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                            // Both themes set the same delete image. convert then replaces it with
                            // the edit-mode image on every bind.
                            deleteIcon.setImageResource(R.drawable.a8t);
                        } else {
                            toggleButton.setBackgroundResource(R.drawable.io);
                            listItem.setBackgroundResource(R.drawable.cj);
                            icon.clearColorFilter();
                            deleteIcon.setImageResource(R.drawable.a8t);
                        }
                        break;
                }
        }
    }
}
