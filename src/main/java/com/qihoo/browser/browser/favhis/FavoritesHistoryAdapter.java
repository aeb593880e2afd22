/*
 * Binds bookmark and history entries into checkable RecyclerView rows, drawing folders (types 1, 5
 * and 6) and links differently and switching checkboxes, arrows and counts on with edit mode. Rows
 * are themed once when their holder is created and refilled on every bind, with the search keyword
 * highlighted in titles and URLs. For plain links an asynchronous icon catalog lookup decides
 * which of two hint labels to show, guarded by a view tag against recycled rows. Items passed to
 * setSelectedItems stay at the front of the list across filtering, and several query methods read
 * the base class's position-keyed checkedItems for batch actions. Drag callbacks mark the dragged
 * row selected and the row under it activated.
 */
package com.qihoo.browser.browser.favhis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.doria.callback.FunctionCallback;
import com.doria.callback.Subscriber;
import com.doria.pipe.Listeners;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.coffer.TextImageView;
import com.qihoo.browser.homepage.frequent.IconCatalog;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.util.TextHighlighter;
import com.qihoo.browser.util.UrlUtils;
import com.qihoo.lucifer.BaseViewHolder;
import com.qihoo.lucifer.CheckableAdapter;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

public class FavoritesHistoryAdapter extends CheckableAdapter<BookmarkItem, BaseViewHolder> {

    /**
     * When false, no frequent hint is shown on any row.
     */
    private boolean showHints;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Read only at bind time; setEditing does not rebind, so the caller refreshes after changing
     * it.
     */
    private boolean editing = false;
    /**
     * Items pinned at the head of items; setFilteredItems and setSelectedItems use this list to
     * re-insert or remove them.
     */
    private List<BookmarkItem> selectedItems = new ArrayList<BookmarkItem>();
    /**
     * Empty means titles and URLs are shown without highlighting.
     */
    private String keyword = "";
    /**
     * Row currently shown activated under a drag, or null.
     */
    private RecyclerView.ViewHolder activeHolder;

    public FavoritesHistoryAdapter(Context context, List<BookmarkItem> list) {
        super(list);
        // The height copies the width so favicons are requested as squares.
        thumbWidth = (int) context.getResources().getDimension(R.dimen.h2);
        thumbHeight = thumbWidth;
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Theme colors and backgrounds are applied only here, so a holder keeps the theme that was
        // current when it was created.
        BaseViewHolder holder = new BaseViewHolder(inflateView(R.layout.e_, parent));
        applyTheme(holder);
        return holder;
    }

    @Override
    protected void onBindItem(BaseViewHolder holder, BookmarkItem item) {
        super.onBindItem(holder, item);
        View list_item = holder.findView(com.bun.miitmdid.R.id.list_item);
        ToggleButton tb_check = (ToggleButton) holder.findView(R.id.x1);
        final TextImageView iv_icon = (TextImageView) holder.findView(R.id.x3);
        ImageView iv_arrow = (ImageView) holder.findView(R.id.zw);
        TextView tv_title = (TextView) holder.findView(R.id.x5);
        TextView tv_url = (TextView) holder.findView(R.id.x6);
        TextView tv_count = (TextView) holder.findView(R.id.x7);
        Space sp_empty = (Space) holder.findView(R.id.x2);

        TextView frequentHint = (TextView) holder.findView(R.id.zx);
        TextView frequentHint2 = (TextView) holder.findView(R.id.zy);

        // Read-only items (readOnly != 0) never show a checkbox.
        boolean checkable = item.readOnly == 0;

        // Cleared first because only folder types 5 and 6 fill in a count and rows are recycled.
        tv_count.setText("");
        holder.addClickableViews(com.bun.miitmdid.R.id.list_item, R.id.x7, R.id.zx);

        // Blank or whitespace-only titles fall back to the URL, e.g. title "  " with url "a.com"
        // shows "a.com".
        final String title =
                (item.title == null || item.title.trim().length() <= 0) ? item.url : item.title;
        tv_title.setText(TextUtils.isEmpty(keyword) ? title : TextHighlighter.highlight(title,
                keyword));
        tv_url.setText(TextUtils.isEmpty(keyword) ? UrlUtils.getDisplayUrl(item.url) : TextHighlighter.highlight(UrlUtils.getDisplayUrl(item.url),
                keyword));
        // Clears the initial letter a previous link row may have left on the icon.
        iv_icon.setText("");

        // Types 1, 5 and 6 are folders: they show a folder icon and no URL.
        if (item.type == 1 || item.type == 5 || item.type == 6) {
            iv_icon.clearColorFilter();
            tv_url.setVisibility(View.GONE);
            list_item.setAlpha(1);
            // Type 1 rows take the edit-mode trailing icon while editing; both theme branches set
            // the same trailing icon and differ only in the folder icon.
            if (item.type == 1) {
                if(ThemeModeManager.getInstance().getCurrentTheme().getStyle() != 4) {
                    iv_icon.setImageResource(R.drawable.a76);
                    tv_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, editing ? R.drawable.a7b : R.drawable.a8t, 0);
                } else {
                    iv_icon.setImageResource(R.drawable.a77);
                    tv_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, editing ? R.drawable.a7b : R.drawable.a8t, 0);
                }
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setClickable(true);
                iv_arrow.setVisibility(editing ? View.VISIBLE : View.GONE);
                iv_arrow.setImageResource(R.drawable.a7c);
                tb_check.setEnabled(true);
                // The checkbox and the spacer are shown as opposites, so the spacer fills the slot
                // whenever the checkbox is hidden.
                tb_check.setVisibility(editing && checkable ? View.VISIBLE : View.GONE);
                sp_empty.setVisibility(editing && checkable ? View.GONE : View.VISIBLE);
            } else {
                // Types 5 and 6 are never checkable: they show a child count, fade to 0.3 alpha
                // while editing, and differ only in their icons.
                if (item.type == 5) {
                    tv_count.setVisibility(View.VISIBLE);
                    list_item.setAlpha(editing ? 0.3f : 1.0f);
                    tv_count.setText(String.valueOf(item.childCount));
                    tv_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.a8t, 0);
                    if(ThemeModeManager.getInstance().isDarkMode()) {
                        iv_icon.setImageResource(R.drawable.a7g);
                    } else {
                        iv_icon.setImageResource(R.drawable.a7f);
                    }
                    tv_count.setClickable(false);
                    tb_check.setVisibility(View.GONE);
                    sp_empty.setVisibility(View.VISIBLE);
                    iv_arrow.setVisibility(View.GONE);
                } else {
                    list_item.setAlpha(editing ? 0.3f : 1.0f);
                    tv_count.setVisibility(View.VISIBLE);
                    tv_count.setText(String.valueOf(item.childCount));
                    tv_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.a8t, 0);
                    if(ThemeModeManager.getInstance().isDarkMode()) {
                        iv_icon.setImageResource(R.drawable.a7_);
                    } else {
                        iv_icon.setImageResource(R.drawable.a79);
                    }
                    tv_count.setClickable(false);
                    iv_arrow.setVisibility(View.GONE);
                    tb_check.setVisibility(View.GONE);
                    sp_empty.setVisibility(View.VISIBLE);
                }
            }
            // Folder rows store their title in the icon tag, which the URL comparison below checks
            // when the row is reused for a link.
            iv_icon.setTag(item.title);
        } else {
            tv_url.setVisibility(View.VISIBLE);
            list_item.setAlpha(1.0f);

            final String url = item.url;
            // Clears any filter left by an earlier bind before the dark-mode gray multiply is
            // reapplied.
            iv_icon.clearColorFilter();

            if (ThemeModeManager.getInstance().isDarkMode()) {
                iv_icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }

            // The placeholder and initial letter are reset unless the icon's tag already equals
            // this URL, so a row rebound to the same link keeps the image it shows.
            if (iv_icon.getTag() == null || url == null || !url.equals(iv_icon.getTag())) {
                iv_icon.setImageResource(R.drawable.a88);
                if (title != null && title.length() > 0) {
                    iv_icon.setText(title.substring(0, 1));
                }
            }

            if (url != null) {
                // The first letter of the title is passed as fallback text; an empty title passes
                // "".
                FavIconHelper.loader.load(iv_icon, url, thumbWidth, thumbHeight, TextUtils.isEmpty(title) ? "" : title.substring(0, 1));
            }

            // Link rows show the count view and arrow only in edit mode, and the count is
            // clickable only then.
            tv_count.setVisibility(editing ? View.VISIBLE : View.GONE);
            iv_arrow.setVisibility(editing ? View.VISIBLE : View.GONE);
            tv_count.setClickable(editing);
            iv_arrow.setImageResource(R.drawable.a7c);
            tv_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.a7b, 0);
            tb_check.setVisibility(editing && checkable ? View.VISIBLE : View.GONE);
            tb_check.setEnabled(checkable);
            sp_empty.setVisibility(editing && checkable ? View.GONE : View.VISIBLE);
        }
        // Only in edit mode can the checkbox take focus.
        tb_check.setFocusable(editing);

        frequentHint2.setVisibility(View.GONE);
        frequentHint.setVisibility(View.GONE);
        // Tells a late catalog answer whether the row still shows its item.
        frequentHint.setTag(item);
        // Hints are for plain links (type 0) outside edit mode; a cached frequentLoaded skips the
        // catalog query and shows the second label directly.
        if (showHints && !editing && item.type == 0) {
            if (item.frequentLoaded) {
                frequentHint2.setVisibility(View.VISIBLE);
                frequentHint.setVisibility(View.GONE);
            } else {
                frequentHint.setVisibility(View.VISIBLE);
                frequentHint2.setVisibility(View.GONE);
                loadFrequentHint(holder, item);
            }
        }
    }

    /**
     * Asks the icon catalog about the item's URL. Only a true result marks the item and swaps the
     * visible hint, if the row still shows that item. A false result leaves the item unmarked, so
     * the next bind asks again.
     */
    private void loadFrequentHint(final BaseViewHolder holder, final BookmarkItem item) {
        IconCatalog.instance.getCatalog().next(Listeners.bind(new FunctionCallback<>(new Function2() {
            @Override
            public Object invoke(Object subscriber, Object loadFrequent) {
                // The raw Function2 arguments are cast; the second one is the catalog's Boolean
                // answer.
                return handle((Subscriber) subscriber, (Boolean) loadFrequent);
            }

            public Object handle(Subscriber<Object> subscriber, Boolean loadFrequent) {
                if (loadFrequent) {
                    // Set before the tag check so the item is marked even if its row has since
                    // been rebound to another item.
                    item.frequentLoaded = true;
                    if (holder.findView(R.id.zx).getTag() != item) return null;
                    holder.findView(R.id.zy).setVisibility(View.VISIBLE);
                    holder.findView(R.id.zx).setVisibility(View.GONE);
                }
                return null;
            }
        }))).param(item.url);
    }

    @Override
    protected CompoundButton getCheckButton(BaseViewHolder holder) {
        // Hands the base class the row's ToggleButton as its check control.
        return (CompoundButton) holder.findView(R.id.x1);
    }

    public void setFilteredItems(List<BookmarkItem> items, String keyword) {
        // Rebuilds items as selectedItems followed by the filtered results. Example: selected [S]
        // and results [A, B] give [S, A, B]; keyword then drives highlighting on the next bind.
        this.keyword = keyword;
        this.items.clear();
        this.items.addAll(selectedItems);
        this.items.addAll(items);
        refreshData();
    }

    public void setSelectedItems(List<BookmarkItem> items) {
        // Removes the previous pinned items by equality, then prepends the new ones and keeps the
        // passed list as selectedItems. Example: items [S1, X, Y] with selectedItems [S1] and a
        // call with [S2] give [S2, X, Y].
        this.items.removeAll(selectedItems);
        this.items.addAll(0, items);
        selectedItems = items;
        refreshData();
    }

    public void clearSelectedItems() {
        // Unlike the setters, no refreshData is called here; the caller refreshes.
        items.removeAll(selectedItems);
        selectedItems.clear();
    }

    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    public ArrayList<BookmarkItem> getFolderItems() {
        ArrayList<BookmarkItem> folders = new ArrayList<BookmarkItem>();
        // Only type 1 folders count; types 5 and 6 are left out even when checked.
        for (int i = 0; i < checkedItems.size(); i++) {
            BookmarkItem item = checkedItems.valueAt(i);
            if (item != null && item.type == 1) {
                folders.add(item);
            }
        }
        return folders;
    }

    /**
     * Example: [link, checked folder, unchecked folder] gives false; a list with no type 1 folder
     * gives false; types 5 and 6 are ignored.
     */
    public boolean isAllFoldersSelected() {
        boolean folderExist = false;
        for (int i = 0; i < items.size(); i++) {
            BookmarkItem item = items.get(i);
            if (item.type == 0) {
                continue;
            }
            if (item.type == 1) {
                folderExist = true;
            }
            // checkedItems is keyed by list position, so i is looked up directly.
            if (item.type == 1 && checkedItems
                    .indexOfKey(i) < 0) {
                return false;
            }
        }
        return folderExist;
    }

    public boolean hasSelectableItem() {
        for (BookmarkItem item : items) {
            // Any writable item counts, whatever its type.
            if (item.readOnly == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSelectableChecked() {
        for (int i = 0; i < checkedItems.size(); i++) {
            BookmarkItem item = checkedItems.valueAt(i);
            // Only writable links and type 1 folders count; checked types 5 and 6 are ignored.
            if (item != null && item.readOnly == 0 && (item.type == 0 || item.type == 1)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllSelected() {
        // Only types 0 and 1 must be checked; an empty list, or one holding only other types,
        // returns true.
        for (int i = 0; i < items.size(); i++) {
            BookmarkItem item = items.get(i);
            if ((item.type == 0
                    || item.type == 1)
                    && checkedItems.indexOfKey(i) < 0) {
                return false;
            }
        }
        return true;
    }

    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>(checkedItems.size());
        for (int i = 0; i < checkedItems.size(); i++) {
            // Ids come out in the order checkedItems stores its entries.
            ids.add(checkedItems.valueAt(i).id);
        }
        return ids;
    }

    private void applyTheme(BaseViewHolder holder) {
        View list_item = holder.findView(com.bun.miitmdid.R.id.list_item);
        ToggleButton tb_check = (ToggleButton) holder.findView(R.id.x1);
        TextView tv_title = (TextView) holder.findView(R.id.x5);
        TextView tv_count = (TextView) holder.findView(R.id.x7);
        TextView frequentHint = (TextView) holder.findView(R.id.zx);
        TextView frequentHint2 = (TextView) holder.findView(R.id.zy);
        // Style 4 picks the alternate checkbox, row background, text colors and hint background.
        if(ThemeModeManager.getInstance().getCurrentTheme().getStyle() != 4) {
            tb_check.setBackgroundResource(R.drawable.io);
            list_item.setBackgroundResource(R.drawable.dp);
            tv_title.setTextColor(context.getResources().getColor(R.color.j_));
            tv_count.setTextColor(context.getResources().getColor(R.color.jn));
            frequentHint2.setTextColor(context.getResources().getColor(R.color.jq));
            frequentHint.setTextColor(context.getResources().getColor(R.color.iq));
            frequentHint.setBackgroundResource(R.drawable.fc);
        } else {
            tb_check.setBackgroundResource(R.drawable.ip);
            list_item.setBackgroundResource(R.drawable.dq);
            tv_title.setTextColor(context.getResources().getColor(R.color.ja));
            tv_count.setTextColor(context.getResources().getColor(R.color.jo));
            frequentHint2.setTextColor(context.getResources().getColor(R.color.jr));
            frequentHint.setTextColor(context.getResources().getColor(R.color.iu));
            frequentHint.setBackgroundResource(R.drawable.fd);
        }
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder holder) {
        super.onItemDragStart(holder);
        // Selected state marks the dragged row while it moves.
        holder.itemView.setSelected(true);
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder holder) {
        super.onItemDragEnd(holder);
        holder.itemView.setSelected(false);
        // Clears the activated state onItemDragOver left on a row, so no row stays activated after
        // the drag.
        if (activeHolder != null) {
            activeHolder.itemView.setActivated(false);
            activeHolder = null;
        }
    }

    @Override
    protected boolean isItemDraggable(int i) {
        BookmarkItem item = (BookmarkItem) getItemAt(i);
        // Rows outside items and folder types 5 and 6 cannot be dragged; every other row can.
        if (i < 0 || i >= items.size()
                || (item != null && (item.type == 5 || item.type == 6))) {
            return false;
        }

        return true;
    }

    @Override
    public void onItemDragOver(int i) {
        // The holder is null when position i has no laid-out row; activeHolder then becomes null
        // and no row stays activated.
        RecyclerView.ViewHolder holder = getRecyclerView().findViewHolderForAdapterPosition(i);
        // Moving onto a new row hands the activated state from the old row to the new one; staying
        // on the same row changes nothing.
        if (holder != activeHolder) {
            if (activeHolder != null) {
                activeHolder.itemView.setActivated(false);
            }
            if (holder != null) {
                holder.itemView.setActivated(true);
            }
            activeHolder = holder;
        }
    }

}
