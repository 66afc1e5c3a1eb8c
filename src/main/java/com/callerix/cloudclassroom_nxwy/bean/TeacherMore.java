package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * Teacher list reply, mapped by Gson from the JSON keys of the same names. Status 1 is success.
 */
public class TeacherMore {

	private int status;
	private List<Teacher> teacher;

	public int getStatus() {
		return status;
	}

	public List<Teacher> getTeacher() {
		return teacher;
	}

}
