/*
 * Read-only totals reply. Status is an int, while the five periods are strings, so they are shown
 * as sent and need parsing before any sum.
 */
package com.callerix.cloudclassroom_nxwy.bean;

/**
 * Study record totals, mapped by Gson. The periods are display text.
 */
public class UserRecord {

	/**
	 * If the key is missing, this stays 0.
	 */
	private int status;
	private String plan_period;
	private String required_period;
	private String elective_period;
	private String class_course_period;
	private String total_period;

	public int getStatus() {
		return status;
	}

	public String getPlan_period() {
		return plan_period;
	}

	public String getRequired_period() {
		return required_period;
	}

	public String getElective_period() {
		return elective_period;
	}

	public String getClass_course_period() {
		return class_course_period;
	}

	public String getTotal_period() {
		return total_period;
	}

}
