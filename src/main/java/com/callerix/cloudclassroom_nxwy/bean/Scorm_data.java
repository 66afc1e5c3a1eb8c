/*
 * Write-only carrier for one SCO in the study sync upload. Only setters exist, and Gson writes the
 * private fields under their own names, so renaming a field changes the JSON key sent.
 */
package com.callerix.cloudclassroom_nxwy.bean;

/**
 * One SCO's study record in the study sync upload (written out by Gson).
 */
public class Scorm_data {

	private String sco_id;
	private String last_learn_time;
	private int learn_times;
	private int lesson_location;
	/**
	 * The value is stored exactly as the caller gives it; this class converts no units.
	 */
	private int session_time;

	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}

	public void setLast_learn_time(String last_learn_time) {
		this.last_learn_time = last_learn_time;
	}

	public void setLearn_times(int learn_times) {
		this.learn_times = learn_times;
	}

	public void setLesson_location(int lesson_location) {
		this.lesson_location = lesson_location;
	}

	public void setSession_time(int session_time) {
		this.session_time = session_time;
	}

}
