/*
 * Fills a ListView with one text row per string, reusing row views through a ViewHolder kept in
 * each row's tag. Each time a row is bound it gets the divider and text color for the current
 * theme, and the last row gets its own text color. A null list is shown as empty.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.truefruit.browser.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;

	public FileListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for one.
		return items == null ? 0 : items.size();
	}

	public String getItemText(int position) {
		// A null list yields an empty string; otherwise a position outside the list throws from
		// List.get.
		return items == null ? "" : items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = null;
		ViewHolder holder = null;

		// A new row is inflated only when no view comes back for reuse; its holder is stored in
		// the tag and read back on reuse.
		if (convertView == null) {
			holder = new ViewHolder();

			layout = View.inflate(context, R.layout.dv, null);

			holder.title = (TextView) layout.findViewById(R.id.yo);
            holder.divider = layout.findViewById(R.id.yp);

			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

        // Colors are set on every bind, not only on inflate, because a reused row may have been
        // the last one or drawn under the other theme.
        if (ThemeModeManager.getInstance().getCurrentTheme().getThemeMode() != ThemeModel.TYPE_NIGHT) {
            holder.divider.setBackgroundResource(R.drawable.a9j);
            if (position == getCount() - 1) {
                holder.title.setTextColor(context.getResources().getColor(R.color.iq));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.jn));
            }
        } else {
            holder.divider.setBackgroundResource(R.drawable.a9k);
            if (position == getCount() - 1) {
                holder.title.setTextColor(context.getResources().getColor(R.color.iu));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.jo));
            }
        }

		String text = getItemText(position);
		holder.title.setText(text);

		return layout;
	}

	class ViewHolder {

		TextView title;
        View divider;
	}

}
