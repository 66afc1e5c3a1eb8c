/*
 * Groups one course's study records for upload. StudySyncHelper.uploadStudySync fills course_id
 * and scorm_data, adding one Scorm_data per studied lesson. Gson then serializes the object inside
 * the sync payload, and user_course_id is not set on that path.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

public class CourseSco {
	private int course_id;
	private int user_course_id;
	private List<Scorm_data> scorm_data;

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public int getUser_course_id() {
		return user_course_id;
	}

	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}

	public List<Scorm_data> getScorm_data() {
		return scorm_data;
	}

	public void setScorm_data(List<Scorm_data> scorm_data) {
		this.scorm_data = scorm_data;
	}
	/**
	 * 重写toString方法
	 */
	@Override
	public String toString() {
		// scorm_data prints through the list's own toString, so each entry appears in whatever
		// form Scorm_data gives it.
		return "CourseSco [course_id=" + course_id + ", user_course_id="
				+ user_course_id + ", scorm_data=" + scorm_data + "]";
	}
	
	
	
}
