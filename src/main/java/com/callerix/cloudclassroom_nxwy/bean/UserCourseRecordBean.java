package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * Selected courses reply (user_course.do), read as selection records.
 */
public class UserCourseRecordBean {

	private List<User_Course> user_course;

	public List<User_Course> getUser_course() {
		return user_course;
	}

}
