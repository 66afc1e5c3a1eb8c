/*
 * Read-only lesson text with no setters or constructor, so every field stays null unless filled
 * from outside the class.
 */
package com.callerix.cloudclassroom_nxwy.bean;

/**
 * One lesson of a class schedule day.
 */
public class ScheduleLesson {

	/**
	 * Start and end times are kept as text, so ordering or comparing lessons by time needs parsing
	 * first.
	 */
	private String startTime;
	private String endTime;
	private String course_name;
	private String lecturer;
	private String location;
	private String introduction;

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getLocation() {
		return location;
	}

	public String getIntroduction() {
		return introduction;
	}

}
