/*
 * Slide dialog offering five radio options for a search filter, preselecting the one that matches
 * the filter string currently held by TabController. The buttons array index equals the filter id
 * reported to the FilterListener. Picking any option reports it and dismisses the dialog. Title,
 * label and button colours are fixed from the night-mode state at construction.
 */
package com.qihoo.browser.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qihoo.browser.browser.tab.TabController;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.util.SearchTimeUtils;
import com.truefruit.browser.R;

public class SearchFilterPopup extends SlideDialog implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * The interface Filter listener.
	 */
	public interface FilterListener {
		/**
		 * On filter selected.
		 *
		 * @param filterId
		 *            the filter id
		 * @param text
		 *            the text
		 */
		void onFilterSelected(int filterId, String text);
	}

	private TextView titleView;
	private Context context;
	/**
	 * The Radio buttons.
	 */
	private RadioButton[] radioButtons = new RadioButton[5];

	private FilterListener listener;

	/**
	 * Instantiates a new Search filter popup.
	 *
	 * @param context
	 *            the context
	 */
	public SearchFilterPopup(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.m0, null);
		// Index order here defines the ids: u5 is 0, u4 is 1, and b0b to b0d are 2 to 4.
		// onCheckedChanged uses the same mapping.
		radioButtons[0] = root.findViewById(R.id.u5);
		radioButtons[1] = root.findViewById(R.id.u4);
		radioButtons[2] = root.findViewById(R.id.b0b);
		radioButtons[3] = root.findViewById(R.id.b0c);
		radioButtons[4] = root.findViewById(R.id.b0d);
		
		titleView = root.findViewById(com.bun.miitmdid.R.id.title);
		titleView.setText(getContext().getResources().getString(R.string.a_g));

		boolean isNight = ThemeModeManager.getInstance().isNightMode();

		titleView.setTextColor(getContext().getResources().getColor(isNight ? R.color.ja : R.color.j_));

		((TextView) root.findViewById(R.id.b0a)).setTextColor(getContext().getResources().getColor(isNight ? R.color.jo : R.color.jn));

		// All five buttons get the same text colour and right-side drawable, chosen once from
		// night mode.
		for (RadioButton button : radioButtons) {
			if (isNight) {
				button.setTextColor(context.getResources().getColor(R.color.ja));
				button.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.cn), null);
			} else {
				button.setTextColor(context.getResources().getColor(R.color.j_));
				button.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.cm), null);
			}
		}

		int checkedIndex = 0;
		RadioGroup radioGroup = root.findViewById(R.id.u3);
		String filterTime = TabController.getInstance().getSearchFilter();
		// Tests the ADV_T_D, ADV_T_W, ADV_T_M and ADV_T_Y strings in that order by containment, so
		// the first match wins. A null or empty filter, or one matching none, selects index 0.
		if (!TextUtils.isEmpty(filterTime)) {
			if (filterTime.contains(SearchTimeUtils.TimeRange.ADV_T_D.toString())) {
				checkedIndex = 1;
			} else if (filterTime.contains(SearchTimeUtils.TimeRange.ADV_T_W.toString())) {
				checkedIndex = 2;
			} else if (filterTime.contains(SearchTimeUtils.TimeRange.ADV_T_M.toString())) {
				checkedIndex = 3;
			} else if (filterTime.contains(SearchTimeUtils.TimeRange.ADV_T_Y.toString())) {
				checkedIndex = 4;
			}
		}

		// Checked before the listener is attached, so the initial selection neither calls the
		// FilterListener nor dismisses the dialog.
		radioGroup.check(radioButtons[checkedIndex].getId());
		radioGroup.setOnCheckedChangeListener(this);

		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Register a callback to be invoked when a filter is selected.
	 *
	 * @param listener
	 *            the listener
	 */
	public void setOnCheckedListener(FilterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// id stays -1 for an unrecognised view id, which skips the callback but still dismisses.
		int id = -1;
		String text = "";

		switch (checkedId) {
		case R.id.u4:
			id = 1;
			text = radioButtons[id].getText().toString();
			break;

		case R.id.b0b:
			id = 2;
			text = radioButtons[id].getText().toString();
			break;
		case R.id.b0c:
			id = 3;
			text = radioButtons[id].getText().toString();
			break;
		case R.id.b0d:
			id = 4;
			text = radioButtons[id].getText().toString();
			break;
		case R.id.u5:
			text = radioButtons[0].getText().toString();
			id = 0;
			break;
		default:
			break;
		}
		if (listener != null && id >= 0) {
			listener.onFilterSelected(id, text);
		}
		dismiss();
	}
}
