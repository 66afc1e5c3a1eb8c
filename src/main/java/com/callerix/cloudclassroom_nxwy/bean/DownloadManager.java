/*
 * Pairs a course with a list of its Scorm lessons, held in two fields with plain accessors.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

public class DownloadManager {

	private Course mCourse; //课程
	private List<Scorm> mScorms; //scorm集合
	
	public Course getmCourse() {
		return mCourse;
	}
	public void setmCourse(Course mCourse) {
		this.mCourse = mCourse;
	}
	public List<Scorm> getmScorms() {
		return mScorms;
	}
	public void setmScorms(List<Scorm> mScorms) {
		this.mScorms = mScorms;
	}	
}
