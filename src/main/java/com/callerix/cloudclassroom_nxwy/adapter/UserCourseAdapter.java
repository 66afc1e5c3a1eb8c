/*
 * Shows a user's course assignments as one text line per entry, labelled by type. Type 0 shows the
 * assignment name with a fixed suffix, type 1 shows a fixed string resource, and any other type
 * shows the class name with a different suffix. Rows are reused through convertView with a
 * ViewHolder filled by xUtils ViewUtils injection.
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
import com.callerix.cloudclassroom_nxwy.bean.User_Course;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class UserCourseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<User_Course> dataList;
    private Activity activity;

    public UserCourseAdapter(Activity activity, List<User_Course> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        // The inflater comes from the activity's system service, so rows inherit the activity's
        // theme.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and injects only for a new row; recycled rows reuse the holder stored in their
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_downloadname, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User_Course user_course = dataList.get(position);
        // For example, an entry of type 1 ignores both its names and shows only the resource text.
        if(user_course.getType() == 0) {
            holder.nameView.setText(user_course.getAssign_name()+"(必修课)");
        }else if(user_course.getType() == 1){
            holder.nameView.setText(activity.getResources().getString(R.string.xuanxiu));
        }else{
            holder.nameView.setText(user_course.getClass_name()+"(学习班)");
        }
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.name)
        TextView nameView;
    }
}
