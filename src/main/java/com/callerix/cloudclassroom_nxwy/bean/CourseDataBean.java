package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * Reply to the study sync upload: the courses' progress.
 */
public class CourseDataBean {

	private int status;
	private List<CourseData> course;

	public int getStatus() {
		return status;
	}

	public List<CourseData> getCourse() {
		return course;
	}

}
