/*
 * Row views are reused through holders that ViewUtils fills from their annotated fields. Selection
 * colors are recomputed on every bind from StudyActivity's current indices, so a new selection
 * shows only once rows are bound again, for example after notifyDataSetChanged. A child row is
 * highlighted when both indices match it. A group title is highlighted only when its group is
 * current and the child index is -1, meaning the group itself is selected.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.CourseMenu;
import com.callerix.cloudclassroom_nxwy.bean.CourseMenuChild;
import com.callerix.cloudclassroom_nxwy.ui.StudyActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level menu: each group is a CourseMenu, and its children are that menu's getMenu() list. Row
 * highlighting follows the static selected positions in StudyActivity.
 */
public class CourseMenuAdapter extends BaseExpandableListAdapter {

	/**
	 * Replaced by the list passed to the constructor; the adapter keeps that reference, not a
	 * copy.
	 */
	private List<CourseMenu> courseMenus = new ArrayList<CourseMenu>();

	private LayoutInflater inflater;

	public CourseMenuAdapter(LayoutInflater inflater, List<CourseMenu> courseMenus) {
		this.inflater = inflater;
		this.courseMenus = courseMenus;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return courseMenus.get(groupPosition).getMenu().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within their group, so the same id repeats across groups.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 取上groupPosition 组下的子数组个数
		List<CourseMenuChild> childs = courseMenus.get(groupPosition).getMenu();
		// A null or empty menu list counts as zero children, which also makes getGroupView show
		// the plain cell icon.
		if (childs != null && childs.size() > 0) {
			return childs.size();
		} else {
			return 0;
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_elv_child, null);
			holder = new ChildViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		CourseMenuChild child = (CourseMenuChild) getChild(groupPosition,
				childPosition);
		// A null child leaves the recycled row's previous title in place; only the color and icon
		// are reset.
		if (child != null) {
			String str = child.getTitle();
			holder.titleText.setText(str);
		}
		// Both positions must match, because the same child index exists in every group.
		if (childPosition == StudyActivity.currentChildIndex
				&& groupPosition == StudyActivity.currentGroupIndex) {
			holder.titleText.setTextColor(Color.rgb(81, 115, 164));
		} else {
			holder.titleText.setTextColor(Color.WHITE);
		}

		holder.iconImage.setImageResource(R.drawable.cell);

		return convertView;
	}

	static class ChildViewHolder {
		@ViewInject(R.id.tv_child)
		private TextView titleText;
		@ViewInject(R.id.iv_child)
		private ImageView iconImage;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return courseMenus.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return courseMenus.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_elv_group, null);
			holder = new GroupViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		String str = courseMenus.get(groupPosition).getTitle();
		holder.titleText.setText(str);
		// 有子菜单
		if (getChildrenCount(groupPosition) > 0) {
			// Only groups with children reach this branch, and their icon follows the expanded
			// state. Leaf groups fall to the cell icon below, the same one child rows use.
			if (isExpanded) {
				holder.iconImage.setImageResource(R.drawable.header_open);
			} else {
				holder.iconImage.setImageResource(R.drawable.header_close);
			}
		} else {
			holder.iconImage.setImageResource(R.drawable.cell);
		}
		// 设置标题颜色
		if (groupPosition == StudyActivity.currentGroupIndex && StudyActivity.currentChildIndex == -1) {
			holder.titleText.setTextColor(Color.rgb(81, 115, 164));
		} else {
			holder.titleText.setTextColor(Color.WHITE);
		}

		return convertView;
	}

	static class GroupViewHolder {
		@ViewInject(R.id.tv_group)
		private TextView titleText;
		@ViewInject(R.id.iv_group)
		private ImageView iconImage;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
