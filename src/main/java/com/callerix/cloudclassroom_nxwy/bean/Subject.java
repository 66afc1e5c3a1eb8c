/*
 * Mutable subject with a getter and a setter for each of its eight fields. Gson fills the fields
 * by name, and the setters allow building one by hand with the same fields.
 */
package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A subject (course series), mapped by Gson from the "subject" lists; MicroActivity also fills
 * one through the setters.
 */
public class Subject {

	private int id;
	private String name;
	private String logo1;
	private String logo2;
	/**
	 * Text as received; nothing here parses it into a date.
	 */
	private String create_time;
	private int type;
	/**
	 * Taken as sent, not recounted from any course list in this class.
	 */
	private int course_count;
	/**
	 * Whole minutes, so 90 is shown as 1 h 30 min.
	 */
	private int total_period; // minutes

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo1() {
		return logo1;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public String getLogo2() {
		return logo2;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCourse_count() {
		return course_count;
	}

	public void setCourse_count(int course_count) {
		this.course_count = course_count;
	}

	public int getTotal_period() {
		return total_period;
	}

	public void setTotal_period(int total_period) {
		this.total_period = total_period;
	}

}
