package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A course of a class, stored in table "class_course".
 */
@Table(name = "class_course")
public class Class_Course implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key, assigned by SQLite.
	 */
	@Id(column = "id")
	private int id;
	private int class_id;
	private int course_id;
	private int user_course_id;

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}

}
