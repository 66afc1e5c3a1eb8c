package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * One day of a class schedule with its lessons; ScheduleDayComparator orders days by sort.
 */
public class ScheduleDay {

	private String course_date;
	private int sort; // order of the day
	private List<ScheduleLesson> mCoursesList;

	public String getCourse_date() {
		return course_date;
	}

	public int getSort() {
		return sort;
	}

	public List<ScheduleLesson> getmCoursesList() {
		return mCoursesList;
	}

	public void setCourse_date(String course_date) {
		this.course_date = course_date;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setmCoursesList(List<ScheduleLesson> mCoursesList) {
		this.mCoursesList = mCoursesList;
	}

}
