package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A course row for the lists: the course columns in the order CourseDao.queryDownCourses reads
 * them, plus the selection values it appends. Also filled by Gson from the "course" lists. Not a table.
 */
public class DownCourse extends Course {

	private boolean flag; // checked in the list
	private int assign_id;
	private String assign_name;
	private int user_course_id; // -1 when the course is not selected

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getAssign_id() {
		return assign_id;
	}

	public void setAssign_id(int assign_id) {
		this.assign_id = assign_id;
	}

	public void setAssign_name(String assign_name) {
		this.assign_name = assign_name;
	}

	public int getUser_course_id() {
		return user_course_id;
	}

	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}

}
