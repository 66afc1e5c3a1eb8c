/*
 * Plain holder for the views of one course list row, so an adapter can look them up once and reuse
 * them through the row's tag.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 列表项的ViewHolder
 */
public class CourseItemHolder {
    public TextView title,deleteAction,uploadTime,progressText,period,electiveCount,lecturer,lecturerIntroduction,credit;
    public ImageView cover,icon;
    public ProgressBar progress;
    public CheckBox checkBox;
    public RelativeLayout progressArea;
}
