package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * The study sync upload: time, digest, user and the courses with their SCO records.
 */
public class StudySync {

	private String datatime;
	private String digest;
	private String user_id;
	private List<CourseSco> course;

	public void setDatatime(String datatime) {
		this.datatime = datatime;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setCourse(List<CourseSco> course) {
		this.course = course;
	}

}
