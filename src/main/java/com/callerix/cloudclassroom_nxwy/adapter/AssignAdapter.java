/*
 * Feeds a list view with one text row per Assign, showing its name. Rows are recycled: getView
 * inflates item_assign and injects a holder only when no old row is passed in, and otherwise
 * reuses the holder stored as the row's tag. Rows alternate between gray1 and white by index, and
 * a row whose name equals the stored name turns blue1 while the others are reset to black.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Assign;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class AssignAdapter extends BaseAdapter {

    private Context ctx;
    private List<Assign> list;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private String name; // 保存标记
    private int count = 10;

    public AssignAdapter(Context ctx, List<Assign> list, String name) {
        this.ctx = ctx;
        this.list = list;
        this.name = name;
        mInflater = (LayoutInflater) this.ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row count comes straight from the list's size, so the list must not be null.
     */
    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    /*****************************
     *          自定义类
     *****************************/
    private class ListHolder {
        @ViewInject(R.id.tv_assign_name)
        TextView tv_assign_name;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ListHolder mHolder = null;

        View rowView = convertView;

        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.item_assign, null);
            mHolder = new ListHolder();

            ViewUtils.inject(mHolder, rowView);

            rowView.setTag(mHolder);

        } else {

            mHolder = (ListHolder) rowView.getTag();// Get ViewHolder

        }

        // (position & 1) tests the lowest bit: positions 0, 2 and 4 get gray1, while 1 and 3 get
        // white. This is set on every call because a recycled row keeps its old background.
        rowView.setBackgroundResource(((position & 1) == 0) ? R.color.gray1
                : R.color.white);

        mHolder.tv_assign_name.setText(list.get(position).getAssign_name());

        // 与标记同名的项显示特定颜色
        if (list.get(position).getAssign_name().equals(name)) {
            mHolder.tv_assign_name.setTextColor(ctx.getResources().getColor(R.color.blue1));
        } else {
            // Other rows get the layout's color back, also when recycled from a matching row.
            mHolder.tv_assign_name.setTextColor(ctx.getResources().getColor(R.color.black));
        }

        return rowView;
    }

    // 刷新列表
    public void refreshCount() {
        count += 10;
        notifyDataSetChanged();
    }
}
