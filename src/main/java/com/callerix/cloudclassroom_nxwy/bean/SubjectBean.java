package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * Subject list reply, mapped by Gson from the JSON keys of the same names. Status 1 is success.
 */
public class SubjectBean {

	private int status;
	private List<Subject> subject;

	public int getStatus() {
		return status;
	}

	public List<Subject> getSubject() {
		return subject;
	}

}
