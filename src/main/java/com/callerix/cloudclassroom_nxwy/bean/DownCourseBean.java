package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * Course list reply read into list rows, mapped by Gson from the JSON keys of the same names.
 * Status 1 is success.
 */
public class DownCourseBean {

	private int status;
	private List<DownCourse> course;

	public int getStatus() {
		return status;
	}

	public List<DownCourse> getCourse() {
		return course;
	}

}
