/*
 * Selection record that serves as a row of table user_course and as a Gson target. The table key
 * id has only a getter, while every other field has a setter. complete_year and elective_time are
 * write-only here, with setters but no getters.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 选课记录. Stored in table "user_course"; also filled by Gson from the "user_course" list, whose
 * "id" is the selection id.
 */
@Table(name = "user_course")
public class User_Course implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key, assigned by SQLite.
	 */
	@Id(column = "id")
	private int id;
	/**
	 * The course this selection is for. The same course can appear in several records with
	 * different types.
	 */
	private int course_id;
	/**
	 * Kept apart from id: id is the table key, and this holds the selection id as an ordinary
	 * column, so a row carries both.
	 */
	private int user_course_id;
	private int status; // 0 studying, 1 completed
	private int type; // 0 compulsory, 1 elective, 2 class
	/**
	 * A fraction, so 0.75 is 75 percent. It must be multiplied by 100 to compare with
	 * Download_Course's 0 to 100 progress.
	 */
	private float progress; // a fraction from 0 to 1
	/**
	 * With class_name, this names the class a class-type selection belongs to.
	 */
	private int class_id;
	private String class_name;
	/**
	 * Same field names as DownCourse's assign fields, so the values can be copied across one to
	 * one.
	 */
	private int assign_id;
	private String assign_name;
	private String complete_year; // matched by year prefix
	private String elective_time;

	public int getId() {
		return id;
	}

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public int getAssign_id() {
		return assign_id;
	}

	public void setAssign_id(int assign_id) {
		this.assign_id = assign_id;
	}

	public String getAssign_name() {
		return assign_name;
	}

	public void setAssign_name(String assign_name) {
		this.assign_name = assign_name;
	}

	public void setComplete_year(String complete_year) {
		this.complete_year = complete_year;
	}

	public void setElective_time(String elective_time) {
		this.elective_time = elective_time;
	}

}
