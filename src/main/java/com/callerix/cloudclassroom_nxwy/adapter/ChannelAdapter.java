/*
 * Shows each SearchChannel in a list as a recycled row holding its channel name; setChannels swaps
 * in a new list and redraws the view.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.SearchChannel;

import java.util.ArrayList;

/**
 * 栏目适配器
 * 
 */
public class ChannelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	// 存放所有栏目
	private ArrayList<SearchChannel> channels;
	private Context context;

	public ChannelAdapter(Activity activity) {
		super();
		this.context = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Stores the caller's list reference itself, not a copy, so later edits to that list show up
	 * on the next redraw. The activity passed here replaces the one from the constructor.
	 */
	public void setChannels(Activity activity,ArrayList<SearchChannel> channels) {
		this.channels = channels;
		this.context = activity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setChannels is first called the list is null, and the view then shows no rows
		// instead of failing.
		if (null != channels) {
			return channels.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Only valid after setChannels, with position below getCount.
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none can be recycled; the holder keeps its TextView so
		// findViewById runs once per row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popupwindow_list_item,
					null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchChannel channel = channels.get(position);
		holder.nameText.setText(channel.getChannel_name());

		return convertView;
	}

	class ViewHolder {
		TextView nameText;
	}
}
