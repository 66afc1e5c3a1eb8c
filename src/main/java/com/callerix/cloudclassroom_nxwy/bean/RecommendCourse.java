/*
 * Read-only course card that Gson fills by field name; there are no setters.
 */
package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A course of a recommend page group, mapped by Gson.
 */
public class RecommendCourse {

	private int id;
	private String course_name;
	private String lecturer;
	private String create_time;
	private String logo2;
	/**
	 * An int count, so a key missing from the JSON leaves it at 0.
	 */
	private int elective_count;

	public int getId() {
		return id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getLogo2() {
		return logo2;
	}

	public int getElective_count() {
		return elective_count;
	}

}
