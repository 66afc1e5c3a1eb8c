package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * One SCO of a course (a row of its manifest), stored in table "scorm" and passed in Intents as a
 * Serializable.
 */
@Table(name = "scorm")
public class Scorm implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key, assigned by SQLite.
	 */
	@Id(column = "id")
	private int id;
	private int course_id;
	private String course_sco_id; // <course_id>_..., "_mp3" suffix for the audio track
	private String sco_id;
	private String sco_name;
	private String sco_url; // its first path segment is the folder
	private String group_id; // course_sco_id of the group header
	private int type; // 1 = group header
	private int user_course_id;
	private int session_time;
	private int learn_times;
	private int lesson_location;
	private String last_learn_time;
	/**
	 * Not stored in the table, so a loaded row always has flag false until set.
	 */
	@Transient
	private boolean flag;

	public int getCourse_id() {
		return course_id;
	}

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	public String getSco_id() {
		return sco_id;
	}

	public String getSco_name() {
		return sco_name;
	}

	public String getSco_url() {
		return sco_url;
	}

	public int getType() {
		return type;
	}

	public int getSession_time() {
		return session_time;
	}

	public int getLearn_times() {
		return learn_times;
	}

	public int getLesson_location() {
		return lesson_location;
	}

	public String getLast_learn_time() {
		return last_learn_time;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}

	public void setSco_name(String sco_name) {
		this.sco_name = sco_name;
	}

	public void setSco_url(String sco_url) {
		this.sco_url = sco_url;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}

}
