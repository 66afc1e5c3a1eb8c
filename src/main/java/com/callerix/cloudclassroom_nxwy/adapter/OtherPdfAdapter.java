/*
 * Lists a course's child entries as rows, each with a fixed cell icon and the entry's title. The
 * title of the row whose position equals the owning StudyActivity's pageIndex is colored blue, and
 * the rest are white. Because the highlight is read from the activity at bind time, callers update
 * pageIndex and then call refresh or refreshList to rebind.
 */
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

public class OtherPdfAdapter extends BaseAdapter {

	/**
	 * Typed as StudyActivity rather than Context because getView reads its pageIndex field along
	 * with its resources.
	 */
	private StudyActivity ctx;
	private List<CourseNavchild> list;
	private LayoutInflater mInflater;

	private int selectedIndex;

	public OtherPdfAdapter(StudyActivity ctx, List<CourseNavchild> list) {
		super();
		this.ctx = ctx;
		this.list = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_elv_child, null);
			holder = new ChildHolder();
			// xUtils fills the holder's @ViewInject fields from the inflated item_elv_child view.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		CourseNavchild child = list.get(position);
		holder.tv_name.setText(child.getTitle());

		// Every row gets the same icon, so only the title and its color vary between rows.
		holder.iv_child.setImageResource(R.drawable.cell);
		// Both branches set the color because recycled rows keep the previous one. The highlight
		// comes from ctx.pageIndex at bind time.
		if (ctx.pageIndex == position) {
			holder.tv_name.setTextColor(Color.rgb(81, 115, 164));
		} else {
			holder.tv_name.setTextColor(ctx.getResources().getColor(
					R.color.white));
		}
		return convertView;
	}

	/**
	 * Replaces the list reference without copying; after notifyDataSetChanged the count and rows
	 * follow the new list.
	 */
	public void refreshList(List<CourseNavchild> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Rebinding all rows picks up the current ctx.pageIndex highlight.
	 */
	public void refresh(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	private class ChildHolder {
		@ViewInject(R.id.tv_child)
		TextView tv_name;
		@ViewInject(R.id.iv_child)
		ImageView iv_child;
	}
}
