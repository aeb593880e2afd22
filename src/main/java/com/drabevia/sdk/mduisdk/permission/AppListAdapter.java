/*
 * Supplies the rows for the walkthrough lists through a view-holder pattern. Each row shows an
 * app's name and icon. Once setHighlightedItems marks the adapter loaded, only the row whose name
 * equals this app's name stays visible, with a white rounded background, and every other row
 * becomes transparent. After enableAnimation, that row also rotates a finger icon, hides its
 * arrow, and starts a ripple 500 ms later. Each setter calls notifyDataSetChanged, so visible rows
 * are rebound with the new state.
 */
package com.drabevia.sdk.mduisdk.permission;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.ResIds;
import com.drabevia.sdk.mduisdk.customview.WaveView;
import com.drabevia.sdk.mduisdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表适配器
 */
public class AppListAdapter extends BaseAdapter {
    /**
     * When the constructor gets a list, it keeps that list by reference. setItems and
     * setHighlightedItems then clear and refill that same object.
     */
    private List<AppInfo> items;
    private Context context;
    /**
     * Set only by setHighlightedItems, and never cleared. While it is false, rows show name and
     * icon with no highlighting.
     */
    private boolean loaded;
    /**
     * Set only by enableAnimation. It matters only when loaded is also true, and only for the
     * matching row.
     */
    private boolean animating;

    public AppListAdapter(Context context,List<AppInfo> data) {
        items = new ArrayList<>();
        this.context = context;
        if(data!=null){
            items = data;
        }
    }

    public void enableAnimation() {
        animating = true;
        notifyDataSetChanged();
    }

    public void setItems(List<AppInfo> data) {
        // Skipping the copy when data is the adapter's own list matters: clear() would otherwise
        // empty the source before addAll read it, leaving zero rows. A null argument keeps the
        // current rows and still refreshes them.
        if(data!=null && data!=items){
            items.clear();
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Same copy rule as setItems, and it also switches on the highlight mode, which hides every
     * row except this app's.
     */
    public void setHighlightedItems(List<AppInfo> data) {
        if(data!=null && data!=items){
            items.clear();
            items.addAll(data);
        }
        loaded = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its ViewHolder as its tag, which saves repeating the findViewById
        // lookups. A new row is inflated without attaching to the parent, since the list attaches
        // it itself.
        ViewHolder holder;
        if(convertView!=null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView = LayoutInflater.from(context).inflate(ResIds.layout.mdtec_app_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ResIds.id.tv_name);
            holder.iconView = (ImageView) convertView.findViewById(ResIds.id.iv_icon);
            holder.fingerView = (ImageView) convertView.findViewById(ResIds.id.iv_finger);
            holder.arrowView = (ImageView) convertView.findViewById(ResIds.id.iv_arror);
            holder.waveView = (WaveView) convertView.findViewById(ResIds.id.wave_view2);
            holder.itemView = convertView.findViewById(ResIds.id.itemView);
            convertView.setTag(holder);
        }

        AppInfo data = items.get(position);
        holder.nameView.setText(data.getName());
        holder.iconView.setImageDrawable(data.getIcon());
        if(loaded){
            // Rows are matched by display name, so another entry carrying the same label as this
            // app would be highlighted too.
            if(AppUtils.getAppName(context).equals(data.getName())){
                holder.itemView.setBackground(context.getResources().getDrawable(ResIds.drawable.mdtec_bg_white_corner));
                holder.itemView.setAlpha(1.0f);
                if(animating){
                    holder.fingerView.setVisibility(View.VISIBLE);
                    // The finger tilts from 0 to -45 degrees, counterclockwise, over 1000 ms.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.fingerView, "rotation", 0f, -45f);
                    objectAnimator.setDuration(1000);
                    objectAnimator.start();
                    holder.arrowView.setVisibility(View.GONE);
                    // Posting through the ripple view delays its start by 500 ms, so it appears
                    // after the finger has begun to tilt.
                    holder.waveView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.waveView.setVisibility(View.VISIBLE);
                            holder.waveView.start();
                        }
                    }, 500);
                }
            }else{
                holder.itemView.setAlpha(0.0f);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView fingerView;
        ImageView arrowView;
        WaveView waveView;
        View itemView;
    }
}
