/*
 * Lists ScheduleLesson rows showing start and end time, course name, lecturer, location and an
 * optional introduction. setCourses swaps the whole list and triggers a redraw. Rows are recycled
 * through a holder kept in the view's tag, and rows alternate between white and gray backgrounds
 * by position parity.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.ScheduleLesson;

import java.util.List;

/**
 * Schedule rows for a list of ScheduleLesson; the list may be null and then no rows are shown.
 */
public class CourseScheduleAdapter extends BaseAdapter {
    private List<ScheduleLesson> courses;
    private Context context;

    public CourseScheduleAdapter(Context context, List<ScheduleLesson> courses) {
        this.context = context;
        this.courses = courses;
    }

    public void setCourses(List<ScheduleLesson> courses) {
        this.courses = courses;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never calls getView or getItem for it.
        return courses != null ? courses.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ScheduleViewHolder holder;
        if (view == null) {
            view=LayoutInflater.from(context).inflate(R.layout.schedul_item,null);
            holder = new ScheduleViewHolder();

            holder.startTime = (TextView) view.findViewById(R.id.tv_startTime);
            holder.endTime = (TextView) view.findViewById(R.id.tv_endTime);
            holder.courseName = (TextView) view.findViewById(R.id.tv_course_name);
            holder.teacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
            holder.introduction = (TextView) view.findViewById(R.id.tv_introduction);
            holder.location = (TextView) view.findViewById(R.id.tv_location);
            // Storing the holder as the tag lets a recycled row skip the six findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) view.getTag();
        }
        holder.startTime.setText(courses.get(i).getStartTime());
        holder.endTime.setText(courses.get(i).getEndTime());
        holder.courseName.setText(courses.get(i).getCourse_name());
        holder.teacherName.setText(courses.get(i).getLecturer());
        holder.location.setText(courses.get(i).getLocation());

        // Even positions get white and odd ones gray, so position 0 is white, 1 is gray and 2 is
        // white again.
        view.setBackgroundResource(i % 2 == 0 ? R.color.white : R.color.gray1);

        String introduction = courses.get(i).getIntroduction();
        // An empty introduction hides its view with GONE so it takes no space, and a recycled row
        // is made visible again when the next lesson has text. Because the result is compared with
        // equals, the getter must not return null.
        if (!introduction.equals("")) {
            holder.introduction.setVisibility(View.VISIBLE);
            holder.introduction.setText(introduction);
        } else {
            holder.introduction.setVisibility(View.GONE);
        }
        view.setBackgroundResource(i % 2 == 0 ? R.color.white : R.color.gray1);

        return view;
    }

    class ScheduleViewHolder{
        TextView startTime,endTime,courseName,teacherName,introduction,location;
    }
}
