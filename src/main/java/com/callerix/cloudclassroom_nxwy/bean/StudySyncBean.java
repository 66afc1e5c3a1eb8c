package com.callerix.cloudclassroom_nxwy.bean;

/**
 * Outer object of the study sync upload, written out by Gson.
 */
public class StudySyncBean {

	private int status;
	private StudySync study_sync;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStudy_sync(StudySync study_sync) {
		this.study_sync = study_sync;
	}

}
