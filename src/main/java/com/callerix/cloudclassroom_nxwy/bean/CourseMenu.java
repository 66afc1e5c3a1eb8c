package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * A chapter of a course video's menu, with its sections; pos is the start time as H:M:S.
 */
public class CourseMenu {

	private String title;
	private String pos; // H:M:S
	private List<CourseMenuChild> menu;

	public String getTitle() {
		return title;
	}

	public String getPos() {
		return pos;
	}

	public List<CourseMenuChild> getMenu() {
		return menu;
	}

}
