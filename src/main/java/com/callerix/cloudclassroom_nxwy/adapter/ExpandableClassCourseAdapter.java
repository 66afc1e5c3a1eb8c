/*
 * Backs an expandable list in which each group is a course module and each child is one course of
 * that module. Both levels are read by position from the list given to the constructor. Group rows
 * show the module name and an arrow that follows the expanded state. Child rows combine the course
 * bean with two local lookups from the CourseDao singleton, an elective count and a progress
 * value, and load the cover image through the shared BitmapUtils. Both row kinds reuse recycled
 * views through holders kept in each view's tag.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.CourseAllBean;
import com.callerix.cloudclassroom_nxwy.bean.NewClassCourseDetailBean;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.tools.DateUtil;
import com.callerix.cloudclassroom_nxwy.tools.NetworkClient;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExpandableClassCourseAdapter extends BaseExpandableListAdapter{

    private Context ctx;
    private LayoutInflater mInflater;
    private CourseDao dbHelper;
    private NetworkClient netWorkUtil;
    private BitmapUtils bitmapUtils;
    /**
     * One entry per group, and each entry's getCourse() list supplies that group's children; the
     * adapter keeps this list by reference.
     */
    private List<NewClassCourseDetailBean.ModuleCourseBean> moduleCourseBean;
    /**
     * The shared helpers are fetched once here so that getChildView does not look them up for
     * every row.
     */
    public ExpandableClassCourseAdapter(Context ctx, List<NewClassCourseDetailBean.ModuleCourseBean> moduleCourseBean) {
        this.ctx = ctx;
        this.moduleCourseBean = moduleCourseBean;
        mInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtils= BitmapHelper.getBitmapUtils(this.ctx);
        dbHelper = CourseDao.getInstance(this.ctx);
        netWorkUtil = NetworkClient.getInstance(this.ctx);
    }
    /* Group */
    @Override
    public Object getGroup(int groupPosition) {
        return moduleCourseBean.get(groupPosition);
    }
    @Override
    public int getGroupCount() {
        return moduleCourseBean.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are simply the group positions.
        return groupPosition;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // A group row is inflated only when no recycled view is passed in; the holder stored in
        // its tag spares the findViewById calls on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_course_group, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.parent_textview_id = (TextView) convertView.findViewById(R.id.parent_textview_id);
            groupViewHolder.parent_image = (ImageView) convertView.findViewById(R.id.parent_image);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.parent_textview_id.setText(moduleCourseBean.get(groupPosition).getCourse_module());
        // The arrow is set on every bind, because a recycled row may still carry the drawable for
        // the other state.
        if (isExpanded) {
            groupViewHolder.parent_image.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.img_arrow_down));
        } else {
            groupViewHolder.parent_image.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.btn_morelist));
        }
        return convertView;
    }
    /* Child */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two-level lookup: the group's module first, then that module's course list by child
        // index.
        return moduleCourseBean.get(groupPosition).getCourse().get(childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Same holder pattern as the group rows: the views are looked up once when the row is
        // inflated, then read back from the tag on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course, parent, false);
            holder = new ViewHolder();
            holder.course_name = (TextView) convertView.findViewById(R.id.course_name);
            holder.tv_lecturer = (TextView) convertView.findViewById(R.id.tv_lecturer);
            holder.tv_lecturer_introduction = (TextView) convertView.findViewById(R.id.tv_lecturer_introduction);
            holder.tv_lecturer_period = (TextView) convertView.findViewById(R.id.tv_lecturer_period);
            holder.tv_lecturer_xueshi = (TextView) convertView.findViewById(R.id.tv_lecturer_xueshi);
            holder.iv_coursebg = (ImageView) convertView.findViewById(R.id.iv_coursebg);
            holder.tv_elective_count = (TextView) convertView.findViewById(R.id.tv_elective_count);
            holder.ll_bottom = (RelativeLayout) convertView.findViewById(R.id.ll_bottom);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.delete_action);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
            holder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.course_time = (TextView) convertView.findViewById(R.id.course_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseAllBean course = moduleCourseBean.get(groupPosition).getCourse().get(childPosition);
        // The low bit of childPosition alternates the background, with even positions (0, 2, …)
        // white and odd ones gray1; the pattern restarts in each group.
        convertView.setBackgroundResource((childPosition & 1) == 0 ? R.color.white : R.color.gray1);
        // The cover is two fifths of the screen wide, and its height keeps a 326:252 ratio, all in
        // integer math; a 1080-pixel screen gives x = 216, y = 432 and height = 432 * 252 / 326 =
        // 333.
        int x = MyApplication.getScreenWidth() / 5;
        int y = x * 2;
        int height = y * 252 / 326;
        holder.course_time.setText("上传："+course.getCreate_time());
        holder.iv_coursebg.setLayoutParams(new LinearLayout.LayoutParams(y, height));
        // The default images are set on the shared BitmapUtils before each display call, so the
        // course background shows both while loading and when loading fails.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
        String picName = course.getLogo2();
        // The logo name is appended directly to a fixed prefix to form the image address.
        bitmapUtils.display(holder.iv_coursebg, "http://learning.example/tm"+ picName);
        // The elective count comes from the local database, not from the course bean.
        int elective_count = dbHelper.getElectiveCount(course.getCourse_id());
        holder.course_name.setText(course.getCourse_name());
        holder.tv_lecturer.setText(String.format(ctx.getResources().getString(R.string.tv_lecturer), course.getLecturer()));
        // The number is formatted into the string resource, and the first place its text appears
        // is then colored blue; with a count of 12, the span covers the first "12" in the
        // formatted string.
        String elective_text = String.format(ctx.getResources().getString(R.string.tv_elective_count), elective_count + "");
        int elective_start = elective_text.indexOf(String.valueOf(elective_count));
        int elective_end = elective_start + String.valueOf(elective_count).length();
        SpannableStringBuilder elective_style = new SpannableStringBuilder(elective_text);
        elective_style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), elective_start, elective_end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_elective_count.setText(elective_style);
        holder.tv_lecturer_introduction.setText(course.getLecturer_introduction());
        // Credit and period get the same treatment: the String.valueOf text of the value is
        // searched in the formatted string, so the highlight relies on the format printing the
        // value that same way.
        String strCredit = String.format(ctx.getResources().getString(R.string.tv_lecturer_xueshi), course.getCredit());
        int strCredit_start = strCredit.indexOf(String.valueOf(course.getCredit()));
        int strCredit_end = strCredit_start + String.valueOf(course.getCredit()).length();
        SpannableStringBuilder strCredit_style = new SpannableStringBuilder(strCredit);
        strCredit_style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), strCredit_start, strCredit_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_lecturer_xueshi.setText(strCredit_style);
        String period = String.format(ctx.getResources().getString(R.string.tv_lecturer_period), course.getPeriod());
        int period_start = period.indexOf(String.valueOf(course.getPeriod()));
        int period_end = period_start + String.valueOf(course.getPeriod()).length();
        SpannableStringBuilder period_style = new SpannableStringBuilder(period);
        period_style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), period_start, period_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_lecturer_period.setText(period_style);
        // Rows whose creation date is at most 30 days from today show the "new" icon. Because
        // dateDiff returns 0 when either date cannot be parsed, those rows show it as well.
        String now = DateUtil.getToday();
        int days = dateDiff(course.getCreate_time(), now);
        if (days <= 30) {
            holder.iv_type.setVisibility(View.VISIBLE);
            holder.iv_type.setImageResource(R.drawable.ico_new);
        } else {
            holder.iv_type.setVisibility(View.GONE);
        }
        holder.ll_bottom.setVisibility(View.VISIBLE);
        // The bar's maximum is 100, so the value is treated as a percentage. The bar gets the
        // value truncated to an int while the label shows the full double, so 66.7 puts the bar at
        // 66 and the label at "66.7%".
        double progress = dbHelper.computeCourseProgress(course.getCourse_id(), course.getUser_course_id());
        holder.progressBar1.setMax(100);
        holder.progressBar1.setProgress((int) progress);
        holder.tv_progress.setText(progress + "%");
        return convertView;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count is the size of that module's course list.
        return moduleCourseBean.get(groupPosition).getCourse().size();
    }
    /**
     * Holds the two views of a group row and is stored in the row's tag.
     */
    static class GroupViewHolder {
        /**
         * 课程模块
         */
        TextView parent_textview_id;
        /***
         * 下拉按钮
         */
        ImageView parent_image;
    }

    /**
     * 时间差（天），日期无法解析时返回 0
     */
    public static int dateDiff(String startTime, String endTime) {
        // A new formatter is built on each call, and only the leading yyyy-MM-dd part of each
        // string is used, since DateFormat.parse(String) may stop before the end of the text; a
        // trailing time part is therefore ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long days = 0;
        long diff;
        try {
            Date date1 = sdf.parse(startTime);
            Date date2 = sdf.parse(endTime);
            diff = date2.getTime() - date1.getTime();
            // The millisecond gap is divided by the number of milliseconds in a day, which
            // truncates partial days. It is then made absolute, so argument order does not matter:
            // two dates 45 days apart give 45 either way.
            days = Math.abs(diff / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) (days);
    }
}
