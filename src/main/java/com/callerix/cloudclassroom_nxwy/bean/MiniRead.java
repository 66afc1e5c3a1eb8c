/*
 * Maps one lesson record to the xUtils table miniread, with id as the key column. Every field not
 * marked @Transient is stored as a column. The fields include the sco ids and url, the last learn
 * time, the counters and location, the duration, a type and a group_id. Only flag is transient, so
 * it lives in memory alone and reads back as false after a row is loaded from the table. The class
 * is Serializable because Directory, which is itself Serializable, holds MiniRead values.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

@Table(name = "miniread")
public class MiniRead implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The id column is the row's key for this table, and xUtils uses it to tell one stored row
	 * from another.
	 */
	@Id(column = "id")
	private int id;
	/**
	 * course_id is an int, while sco_id and course_sco_id are kept as strings, as received.
	 */
	private int course_id;
	private String sco_id;
	private String sco_name;
	private String sco_url;
	private String course_sco_id;
	/**
	 * last_learn_time is kept as text and is not parsed here.
	 */
	private String last_learn_time;
	/**
	 * learn_times, session_time, lesson_location and duration are plain ints with no range checks,
	 * so any value a setter passes is stored.
	 */
	private int learn_times;
	private int session_time;
	private int lesson_location;
    private int duration;
	
	/**
	 * type is stored as a bare int, and the shown code gives no named set of values for it.
	 */
	private int type; // 知识点类型
	private String group_id;

	@Transient
	private boolean flag; // 是否下載

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public String getSco_id() {
		return sco_id;
	}

	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}

	public String getSco_name() {
		return sco_name;
	}

	public void setSco_name(String sco_name) {
		this.sco_name = sco_name;
	}

	public String getSco_url() {
		return sco_url;
	}

	public void setSco_url(String sco_url) {
		this.sco_url = sco_url;
	}

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public String getLast_learn_time() {
		return last_learn_time;
	}

	public void setLast_learn_time(String last_learn_time) {
		this.last_learn_time = last_learn_time;
	}

	public int getLearn_times() {
		return learn_times;
	}

	public void setLearn_times(int learn_times) {
		this.learn_times = learn_times;
	}

	public int getSession_time() {
		return session_time;
	}

	public void setSession_time(int session_time) {
		this.session_time = session_time;
	}

	public int getLesson_location() {
		return lesson_location;
	}

	public void setLesson_location(int lesson_location) {
		this.lesson_location = lesson_location;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
