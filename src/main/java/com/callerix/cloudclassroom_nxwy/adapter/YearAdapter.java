/*
 * Shows an array of year strings as list rows and marks one row with a visible select icon.
 * selectedIndex starts at 0, so the first row is marked until setSelectedIndex changes it and
 * refreshes the list.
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

/**
 * 年份列表适配器
 */
public class YearAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] years;
    private int selectedIndex;

    public YearAdapter(Activity activity, String[] years) {
        this.years = years;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // The array must be non-null; its length is the row count.
        return this.years.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the year string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        YearHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_years, null);
            holder = new YearHolder();
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_date_select);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (YearHolder) convertView.getTag();
        }

        holder.dateText.setText(years[position]);
        // Unselected rows hide the icon as INVISIBLE, which keeps its space in the layout.
        if (this.selectedIndex==position){
            holder.selectIcon.setVisibility(View.VISIBLE);
        }else {
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the row's two child views; stored in the row's tag so recycled rows skip the lookups.
     */
    static class YearHolder {
        ImageView selectIcon;
        TextView dateText;
    }
}
