/*
 * Shows CourseNav entries as item_menu rows, each with the nav's name and a menu icon. The row at
 * the stored selected index uses the menu_selected icon instead. The initial selection comes from
 * the constructor, and setSelected moves it and redraws every visible row.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.CourseNav;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private List<CourseNav> navs;
	private LayoutInflater inflater;
	private Context context;
	private int selected;

	public MenuAdapter(Context context, List<CourseNav> navs, int selected) {
		this.context = context;
		this.navs = navs;
		this.selected = selected;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return navs.size();
	}

	@Override
	public Object getItem(int position) {
		return navs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuHolder holder;
		// The holder is inflated and injected only when no recycled view is supplied; later binds
		// reuse the holder stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_menu, null);
			holder = new MenuHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MenuHolder) convertView.getTag();
		}
		CourseNav nav = navs.get(position);
		holder.name.setText(nav.getName());
		// Both branches set the icon, so a recycled row never keeps a stale selected icon. An
		// index outside 0 to count-1 leaves no row selected.
		if (selected == position)
			holder.icon.setImageResource(R.drawable.menu_selected);
		else
			holder.icon.setImageResource(R.drawable.menu);
		return convertView;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	private class MenuHolder {
		@ViewInject(R.id.iv_menu_list)
		ImageView icon;
		@ViewInject(R.id.tv_menu_list)
		TextView name;
	}
}
