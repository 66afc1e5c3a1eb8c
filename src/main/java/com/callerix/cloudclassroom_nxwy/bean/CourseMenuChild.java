package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A section of a course video's menu; pos is the start time as H:M:S.
 */
public class CourseMenuChild {

	private String title;
	private String pos; // H:M:S

	public String getTitle() {
		return title;
	}

	public String getPos() {
		return pos;
	}

}
