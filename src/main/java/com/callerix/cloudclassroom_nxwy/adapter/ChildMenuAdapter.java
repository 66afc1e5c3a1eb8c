/*
 * Binds a list of CourseNavchild entries into item_elv_child rows, each showing the child's title
 * and a fixed cell icon. The row whose position equals the static StudyActivity.currentChildIndex
 * gets a blue title, and every other row gets a white one. To move the highlight, a caller updates
 * that index and then calls setSelected, which only triggers a redraw.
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

/**
 * Lists child navigation items. The highlighted row follows StudyActivity.currentChildIndex.
 */
public class ChildMenuAdapter extends BaseAdapter {
	private List<CourseNavchild> children;
	private LayoutInflater inflater;
	/**
	 * Serves as the Context for the inflater and for resolving the white color resource.
	 */
	private StudyActivity activity;
	private int selected;

	public ChildMenuAdapter(StudyActivity activity,
			List<CourseNavchild> children) {
		this.activity = activity;
		this.children = children;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		ChildMenuHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its views
		// are injected once into a holder kept in the tag; reused rows skip this.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_elv_child, null);
			holder = new ChildMenuHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildMenuHolder) convertView.getTag();
		}

		CourseNavchild navchild = children.get(position);
		holder.title.setText(navchild.getTitle());
		holder.icon.setImageResource(R.drawable.cell);

		// Both branches set the color on every bind, so a recycled row that was highlighted is
		// reset to white.
		if (StudyActivity.currentChildIndex == position) {
			holder.title.setTextColor(Color.rgb(81, 115, 164));
		} else {
			holder.title.setTextColor(activity.getResources().getColor(
					R.color.white));
		}
		return convertView;
	}

	/**
	 * Redraws all rows so the highlight matches StudyActivity.currentChildIndex.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	private class ChildMenuHolder {
		@ViewInject(R.id.iv_child)
		ImageView icon;
		@ViewInject(R.id.tv_child)
		TextView title;
	}
}
