/*
 * Carries progress for one course: the course id, a float progress value and user_course_id. Plain
 * accessors store and return these values.
 */
package com.callerix.cloudclassroom_nxwy.bean;

/**
 * 课程进度对象
 *
 */
public class CourseData{
	 private int course_id;
	 /**
	  * Progress is a float, so fractional values survive as parsed.
	  */
	 private float progress;
	 private int user_course_id;
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
	public float getProgress() {
		return progress;
	}
	public void setProgress(float progress) {
		this.progress = progress;
	}
	public int getUser_course_id() {
		return user_course_id;
	}
	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}

}
