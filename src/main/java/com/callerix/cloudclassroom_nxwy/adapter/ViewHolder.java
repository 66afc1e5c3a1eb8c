package com.callerix.cloudclassroom_nxwy.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Child views of one item_course row of ExpandableClassCourseAdapter, looked up once per inflated
 * row and kept in its tag.
 */
class ViewHolder {
	TextView course_name;
	TextView tv_lecturer;
	TextView tv_lecturer_introduction;
	TextView tv_lecturer_period;
	TextView tv_lecturer_xueshi;
	ImageView iv_coursebg;
	TextView tv_elective_count;
	RelativeLayout ll_bottom;
	TextView tv_delete;
	ImageView iv_type;
	TextView tv_progress;
	ProgressBar progressBar1;
	CheckBox checkBox;
	TextView course_time;
}
