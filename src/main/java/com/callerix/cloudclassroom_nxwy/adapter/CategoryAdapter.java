/*
 * Feeds a list view with one row per Category, showing its name, and highlights one selected row.
 * The selection is only an index kept in the adapter. setSelected stores it and asks the list to
 * redraw, and getView compares each position with it to choose blue text on a checked border or
 * black text on a plain one. Rows are recycled through a view holder whose text view is filled by
 * xUtils annotation injection.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Category;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Category> categories;
	
	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted before any
	 * call to setSelected, and an index past the end highlights nothing.
	 */
	private int selectedIndex=0;

	public CategoryAdapter(Context context, List<Category> categories) {
		super();
		this.context = context;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CategoryViewHolder holder;
        if(view==null){
            view=inflater.inflate(R.layout.item_category,null);
            holder=new CategoryViewHolder();
            // Fills the holder's annotated field from the inflated row, and the holder is stored
            // as the tag so a recycled row skips inflation and injection.
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        }else {
            holder=(CategoryViewHolder)view.getTag();
        }
        holder.nameText.setText(categories.get(position).getName());

		//改变选中的颜色
        if(selectedIndex==position) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.blue));
            holder.nameText.setBackgroundResource(R.drawable.border_checked);
        } else {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
			holder.nameText.setBackgroundResource(R.drawable.border);
		}
		return view;
	}

	public void setSelected(int selected){
		selectedIndex=selected;
		this.notifyDataSetChanged();
	}
	
	public void setCategories(List<Category> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

    private class CategoryViewHolder{
        @ViewInject(R.id.category_tv) TextView nameText;
    }
}
