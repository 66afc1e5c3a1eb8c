/*
 * Lists month labels from a String array as item_month rows, with a marker icon beside the label
 * at the selected index. setMonths swaps the array and the selection together and redraws.
 * setSelected only stores the index, so its change appears on the next redraw.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;

public class MonthAdapter extends BaseAdapter {
	/**
	 * Defaults to 0 until set, so the first month is marked when nothing has been chosen.
	 */
	private int selected;
	private LayoutInflater inflater;
	private String[] months;

	public MonthAdapter(Activity activity, String[] months) {
		this.months = months;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return months.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the label string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public void setMonths(String[] months, int lastSelected) {
		this.months = months;
		this.selected = lastSelected;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MonthHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_month, null);
			holder = new MonthHolder();
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.month_item);
			holder.label = (TextView) convertView.findViewById(R.id.tv_month);
			convertView.setTag(holder);
		} else {
			holder = (MonthHolder) convertView.getTag();
		}
		holder.label.setText(months[position]);
		// Both branches set visibility, so a recycled row drops a stale marker.
		if (selected == position)
			holder.selectedIcon.setVisibility(View.VISIBLE);
		else {
			// INVISIBLE keeps the icon's space, so the label does not shift between marked and
			// unmarked rows.
			holder.selectedIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class MonthHolder {
		ImageView selectedIcon;
		TextView label;
	}
}
