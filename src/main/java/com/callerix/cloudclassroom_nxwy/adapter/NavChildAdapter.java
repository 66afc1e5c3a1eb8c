package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.CourseNavchild;
import com.callerix.cloudclassroom_nxwy.ui.StudyActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Lists the documents of a course navigation tab. The row at the activity's pageIndex (the
 * document shown) is highlighted.
 */
public class NavChildAdapter extends BaseAdapter {

	private StudyActivity activity;
	private List<CourseNavchild> children;
	private LayoutInflater inflater;

	public NavChildAdapter(StudyActivity activity, List<CourseNavchild> children) {
		this.activity = activity;
		this.children = children;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_elv_child, null);
			holder = new NavChildHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (NavChildHolder) convertView.getTag();
		}

		holder.title.setText(children.get(position).getTitle());
		holder.icon.setImageResource(R.drawable.cell);
		// Both branches set the colour because recycled rows keep the previous one.
		if (activity.pageIndex == position) {
			holder.title.setTextColor(Color.rgb(81, 115, 164));
		} else {
			holder.title.setTextColor(activity.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	private class NavChildHolder {
		@ViewInject(R.id.iv_child)
		ImageView icon;
		@ViewInject(R.id.tv_child)
		TextView title;
	}
}
