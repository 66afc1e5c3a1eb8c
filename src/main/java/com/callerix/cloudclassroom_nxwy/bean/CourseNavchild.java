package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A document of a course's navigation item, opened from src.
 */
public class CourseNavchild {

	private String title;
	private String src;

	public String getTitle() {
		return title;
	}

	public String getSrc() {
		return src;
	}

}
