package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A teacher, mapped by Gson from the "teacher" lists of the recommend and teacher replies.
 * RecommendFragment also builds title rows with new Teacher().
 */
public class Teacher {

	private int id;
	private String teacher_name;
	private String teacher_type;
	private String avatar;
	private String duty_title_short;

	public int getId() {
		return id;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getTeacher_type() {
		return teacher_type;
	}

	public void setTeacher_type(String teacher_type) {
		this.teacher_type = teacher_type;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDuty_title_short() {
		return duty_title_short;
	}

}
