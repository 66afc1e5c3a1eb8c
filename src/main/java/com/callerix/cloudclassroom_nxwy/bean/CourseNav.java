package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * An item of a course's navigation (course.xml); action "play" plays src, any other lists its
 * documents (children).
 */
public class CourseNav {

	private String name;
	private String action;
	private String src;
	private List<CourseNavchild> children;

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}

	public String getSrc() {
		return src;
	}

	public List<CourseNavchild> getChildren() {
		return children;
	}

}
