package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * Course list reply, mapped by Gson from the JSON keys of the same names. Status 1 is success.
 */
public class CourseBean {

	private int status;
	private List<Course> course;

	public int getStatus() {
		return status;
	}

	public List<Course> getCourse() {
		return course;
	}

}
