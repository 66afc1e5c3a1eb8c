package com.callerix.cloudclassroom_nxwy.bean;

/**
 * One course of a class module, mapped by Gson from the class course list: the course fields
 * plus the class selection fields.
 */
public class CourseAllBean {

	private int course_id;
	private String course_no;
	private String course_name;
	private String category; // comma-separated category ids, matched with LIKE
	private String course_introduction;
	private String logo1;
	private String logo2;
	private int course_type;
	private int courseware_type; // 1 video, 2 pdf, 3 audio, 5 web video, 6 stored as 1, 7 video with audio
	private String lecturer;
	private String lecturer_avatar;
	private String lecturer_introduction;
	private int elective_count;
	private double comment_score;
	private int comment_count;
	private int period; // minutes
	private double credit;
	private int is_test;
	private String create_time;
	private int deleted; // 0 = live
	private int sn;
	private int definition; // 1 = has _L/_H variants
	private int class_id;
	private int user_course_id;
	private int status;
	private String complete_year;
	private String elective_time;
	private float progress; // a fraction from 0 to 1

	public int getCourse_id() {
		return course_id;
	}

	public String getCourse_no() {
		return course_no;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getCategory() {
		return category;
	}

	public String getCourse_introduction() {
		return course_introduction;
	}

	public String getLogo1() {
		return logo1;
	}

	public String getLogo2() {
		return logo2;
	}

	public int getCourse_type() {
		return course_type;
	}

	public int getCourseware_type() {
		return courseware_type;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getLecturer_avatar() {
		return lecturer_avatar;
	}

	public String getLecturer_introduction() {
		return lecturer_introduction;
	}

	public int getElective_count() {
		return elective_count;
	}

	public double getComment_score() {
		return comment_score;
	}

	public int getComment_count() {
		return comment_count;
	}

	public int getPeriod() {
		return period;
	}

	public double getCredit() {
		return credit;
	}

	public int getIs_test() {
		return is_test;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getDeleted() {
		return deleted;
	}

	public int getSn() {
		return sn;
	}

	public int getDefinition() {
		return definition;
	}

	public int getClass_id() {
		return class_id;
	}

	public int getUser_course_id() {
		return user_course_id;
	}

	public int getStatus() {
		return status;
	}

	public String getComplete_year() {
		return complete_year;
	}

	public String getElective_time() {
		return elective_time;
	}

	public float getProgress() {
		return progress;
	}

}
