/*
 * Feeds an AdapterView with a flat list of favorites folder nodes, drawing each visible folder as
 * an indented row and marking one as checked. setItems stores the nodes and picks the node with
 * the smallest numeric id as the default folder. getItemViewType then sends any node that has a
 * bookmark, or is that default node, to a folder row, and every other node to an empty placeholder
 * view. getView binds the check mark against defaultCheckedId and records the checked row's
 * position as it goes, so getCheckedPosition is only current once that row has been bound. Row
 * clicks are forwarded to the parent's OnItemClickListener.
 */
package com.qihoo.browser.browser.favhis;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.common.base.LogUtils;
import com.qihoo.common.util.DisplayUtils;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoritesFolderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FavoritesTree.FavoritesNode> items = new ArrayList<FavoritesTree.FavoritesNode>();
    private int itemHeight;
    /**
     * Bookmark id of the folder to mark as checked; the value 0 marks the default folder instead.
     */
    private int defaultCheckedId = 0;
    /**
     * Written by getView whenever it binds the checked row; it stays 0 until then and
     * setDefaultCheckedId does not reset it.
     */
    private int checkedPosition = 0;
    //id of the node with the smallest id, treated as the default folder
    private String defaultId = "0";
    private int[] backgroundResIds;
    /**
     * The -1 sentinel is checked in applyIndent; rows deeper than depth 0 ignore this value.
     */
    private int customFirstMargin = -1;

    public FavoritesFolderAdapter(Context context) {
        this.context = context;
        // Default row height of 60dp in pixels; it is applied only to rows inflated after it is
        // set, so setItemHeight affects only rows created later.
        itemHeight = DisplayUtils.dpToPx(context, 60f);
    }

    public void setDefaultCheckedId(int defaultCheckedId) {
        this.defaultCheckedId = defaultCheckedId;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setItems(ArrayList<FavoritesTree.FavoritesNode> items) {
        // A null list empties the current one and keeps the previous defaultId.
        if (items == null) {
            this.items.clear();
        } else {
            // Keeps the caller's list itself and does not notify observers, so the caller calls
            // notifyDataSetChanged.
            this.items = items;
            // Ids are parsed as integers, so each id must be numeric; an empty list makes
            // Collections.min throw NoSuchElementException. Example: ids "3", "1", "7" give
            // defaultId "1".
            FavoritesTree.FavoritesNode minNode = (FavoritesTree.FavoritesNode) Collections.min(items, new Comparator(){
                @Override
                public int compare(Object node1, Object node2) {
                    return compareNodes((FavoritesTree.FavoritesNode) node1, (FavoritesTree.FavoritesNode) node2);
                }

                public int compareNodes(FavoritesTree.FavoritesNode node1, FavoritesTree.FavoritesNode node2) {
                    return Integer.valueOf(node1.getId()) - Integer.valueOf(node2.getId());
                }
            });
            defaultId = minNode.getId();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolderItem(position);
    }

    public FavoritesTree.FavoritesNode getFolderItem(int position) {
        // An empty list yields null for any position; on a non-empty list an out-of-range position
        // throws from ArrayList.get.
        if(items != null && items.size() > 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        FavoritesTree.FavoritesNode node = getFolderItem(position);
        if (node == null) {
            return 0;
        }
        BookmarkItem item = node.getBookmark();
        // Reduces to: the node has a bookmark, or it is the default node. A node with neither is
        // type 0 and draws as an empty view.
        if ((item == null && node.getId().equals(defaultId)) || item != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Placeholders and folder rows are recycled apart, so neither is handed the other's view.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Placeholder rows reuse whatever type-0 view is offered, since the separate view type
        // keeps folder rows out of this branch.
        if (getItemViewType(position) == 0) {
            if (convertView != null){
                return convertView;
            } else {
                return new View(context);
            }
        } else {
            FolderViewHolder holder;
            // Inflating with a null root drops the layout's root params, so content gets explicit
            // MATCH_PARENT by itemHeight params below; applyIndent later edits those same params.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.eq, null);
                holder = new FolderViewHolder();
                holder.container = convertView.findViewById(R.id.a1r);
                holder.content = convertView.findViewById(R.id.a1s);
                holder.icon = (ImageView) convertView.findViewById(R.id.a1t);
                holder.title = (TextView) convertView.findViewById(R.id.a1u);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.a1v);

                convertView.setTag(holder);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .MATCH_PARENT, itemHeight);
                holder.content.setLayoutParams(lp);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }

            FavoritesTree.FavoritesNode node = getFolderItem(position);
            int depth = node.getDepth();
            // item is non-null unless this is the default node, because getItemViewType sent every
            // other bookmark-less node to type 0.
            BookmarkItem item = node.getBookmark();
            boolean isDefault = (item == null && node.getId().equals(defaultId));
            if (!isDefault) {
                // Recording checkedPosition here means it reflects the checked row once bound,
                // e.g. defaultCheckedId 12 on position 4 sets it to 4 when that row is drawn.
                if (item.id == defaultCheckedId) {
                    holder.checkMark.setVisibility(View.VISIBLE);
                    checkedPosition = position;
                } else {
                    holder.checkMark.setVisibility(View.GONE);
                }
            } else {
                if (defaultCheckedId == 0) {
                    holder.checkMark.setVisibility(View.VISIBLE);
                    checkedPosition = position;
                } else {
                    holder.checkMark.setVisibility(View.GONE);
                }
            }
            LogUtils.Logger.log("FavoritesFolderAdapter", "pos ="+position +" defaultCheckedId="+defaultCheckedId
                    + " checkedPosition=" + checkedPosition);
            applyIndent(holder.content, depth);
            holder.container.setClickable(true);
            // Style 4 switches to the alternate drawables and colors and to index 0 of
            // backgroundResIds; other styles use index 1. The special background applies only to
            // the default row and only when exactly two ids were given.
            if(ThemeModeManager.getInstance().getCurrentTheme().getStyle() != 4) {
                if (backgroundResIds != null && backgroundResIds.length == 2 && isDefault) {
                    holder.container.setBackgroundResource(backgroundResIds[1]);
                } else {
                    holder.container.setBackgroundResource(R.drawable.cj);
                }
                holder.title.setTextColor(context.getResources().getColor(R.color.j_));
                holder.icon.setImageResource(R.drawable.a76);
                holder.checkMark.setImageResource(R.drawable.a91);
            } else {
                if (backgroundResIds != null && backgroundResIds.length == 2 && isDefault) {
                    holder.container.setBackgroundResource(backgroundResIds[0]);
                } else {
                    holder.container.setBackgroundResource(R.drawable.ck);
                }
                holder.title.setTextColor(context.getResources().getColor(R.color.ja));
                holder.icon.setImageResource(R.drawable.a77);
                holder.checkMark.setImageResource(R.drawable.a92);
            }
            if (isDefault) {
                holder.title.setText(node.getTitle());
            } else {
                // TextUtils.isEmpty treats null as empty, so a missing bookmark title shows as
                // blank.
                holder.title.setText(!TextUtils.isEmpty(item.title) ? item.title : "");
            }
            // A new listener on each bind keeps the captured position current on recycled rows;
            // position doubles as the id, matching getItemId.
            holder.content.setOnClickListener(new ItemClickListener((AdapterView) parent, holder.checkMark,
                    position, position));

            return convertView;
        }
    }

    private void applyIndent(View content, int depth) {
        // Negative depth leaves the row's margins as they are.
        if (depth < 0) {
            return;
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)content.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Only depth 0 uses customFirstMargin; deeper rows always use g2. Example:
        // customFirstMargin 20 gives depth 0 a left margin of 20, and if g2 is 16px, depth 2 gets
        // (2+1)*16 = 48.
        int firstMargin = depth == 0 ? (customFirstMargin == -1 ? context.getResources().getDimensionPixelSize(R
                .dimen.g2) : customFirstMargin): context.getResources().getDimensionPixelSize(R.dimen.g2);
        int leftMargin = (depth + 1) * firstMargin;
        // Only the left margin changes; the other margins and the height set in getView are kept.
        lp.setMargins(leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        content.setLayoutParams(lp);
    }

    /**
     * Sets the backgrounds of the default folder item when {@code resIds} has two entries:
     * index 0 is used in the night theme, index 1 otherwise.
     */
    public void setBackgroundResources(int[] resIds) {
        backgroundResIds = resIds;
    }

    /**
     * Sets the indent unit of top-level items; -1 uses the default dimension.
     * @param margin
     */
    public void setFirstMargin(int margin) {
        customFirstMargin = margin;
    }

    public void setItemHeight(int height){
        itemHeight=height;
    }

    /**
     * Caches a row's views once per inflation; a non-null tag is what lets getView reuse a
     * convertView.
     */
    private static class FolderViewHolder {
        private View container;
        private View content;
        private ImageView icon;
        private TextView title;
        private ImageView checkMark;
    }

    private class ItemClickListener implements View.OnClickListener {

        private int position;
        private int itemId;
        private AdapterView parent;
        private View anchorView;

        public ItemClickListener(AdapterView parent, View anchorView, int position, int itemId) {
            this.position = position;
            this.parent = parent;
            this.anchorView = anchorView;
            this.itemId = itemId;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one set after binding still gets clicks; with
            // none set the click is dropped.
            AdapterView.OnItemClickListener itemClickListener = parent.getOnItemClickListener();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, anchorView, position,
                        itemId);
            }
        }
    }
}
