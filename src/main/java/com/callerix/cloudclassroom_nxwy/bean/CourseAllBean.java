package com.callerix.cloudclassroom_nxwy.bean;

/**
 * One course of a class module, mapped by Gson from the class course list: the course fields
 * plus the class selection fields.
 */
public class CourseAllBean extends Course {

	private int class_id;
	private int user_course_id;
	private int status;
	private String complete_year;
	private String elective_time;
	private float progress; // a fraction from 0 to 1

	public int getClass_id() {
		return class_id;
	}

	public int getUser_course_id() {
		return user_course_id;
	}

	public int getStatus() {
		return status;
	}

	public String getComplete_year() {
		return complete_year;
	}

	public String getElective_time() {
		return elective_time;
	}

	public float getProgress() {
		return progress;
	}

}
