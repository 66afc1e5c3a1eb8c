/*
 * Row of table scorm_sync holding one SCO's study state for one selection. user_course_id and
 * course_sco_id name the pair, course_id the course, and the remaining four fields hold the study
 * state. Every field but id has both a getter and a setter, so a loaded row can be changed and
 * saved back.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Study record of one SCO for one selection, stored in table "scorm_sync".
 */
@Table(name = "scorm_sync")
public class Scorm_Sync implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key, assigned by SQLite.
	 */
	@Id(column = "id")
	private int id;
	/**
	 * Same name and meaning as User_Course.user_course_id. Together with course_sco_id it picks
	 * out which record holds one SCO's state.
	 */
	private int user_course_id;
	private String course_sco_id;
	private int course_id;
	/**
	 * Total seconds studied, so 3725 is 1 h 2 min 5 s.
	 */
	private int session_time; // seconds
	/**
	 * A plain count, 0 on a newly built object.
	 */
	private int learn_times;
	/**
	 * Position reached, in seconds, so 90 resumes 1 min 30 s into the SCO.
	 */
	private int lesson_location; // seconds
	/**
	 * Kept as text, with the same field name as Scorm_data's.
	 */
	private String last_learn_time;

	public int getUser_course_id() {
		return user_course_id;
	}

	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public int getSession_time() {
		return session_time;
	}

	public void setSession_time(int session_time) {
		this.session_time = session_time;
	}

	public int getLearn_times() {
		return learn_times;
	}

	public void setLearn_times(int learn_times) {
		this.learn_times = learn_times;
	}

	public int getLesson_location() {
		return lesson_location;
	}

	public void setLesson_location(int lesson_location) {
		this.lesson_location = lesson_location;
	}

	public String getLast_learn_time() {
		return last_learn_time;
	}

	public void setLast_learn_time(String last_learn_time) {
		this.last_learn_time = last_learn_time;
	}

}
