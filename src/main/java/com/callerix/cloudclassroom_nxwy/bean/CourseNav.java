package com.callerix.cloudclassroom_nxwy.bean;

/**
 * An item of a course's navigation (course.xml); action "play" plays src.
 */
public class CourseNav {

	private String name;
	private String action;
	private String src;

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}

	public String getSrc() {
		return src;
	}

}
