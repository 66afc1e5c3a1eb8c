package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * Selected courses reply (user_course.do), read as courses. The same text is also read as
 * UserCourseRecordBean. Status 1 is success.
 */
public class UserCourseBean {

	private int status;
	private List<Course> user_course;

	public int getStatus() {
		return status;
	}

	public List<Course> getUser_course() {
		return user_course;
	}

}
