/*
 * Holds one course's record as a plain bean: each stored field has a matching getter and setter,
 * and nothing is computed or checked on the way in or out. The same object serves as a database
 * row, a Gson result and an Intent extra, so a field added or renamed here changes all three at
 * once. Values are kept exactly as set, so 0 and null are stored as given.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 课程. Stored in table "course" under the server's course id; also filled by Gson from the
 * "course" and "user_course" lists and passed in Intents as a Serializable.
 */
@Table(name = "course")
public class Course implements Serializable {

	/**
	 * Fixed at 1: a Course serialized into an Intent only reads back while this value and the
	 * field layout stay compatible; changing it makes deserialization fail.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The server's id is the primary key, so SQLite does not assign it.
	 */
	@Id(column = "id")
	@NoAutoIncrement
	private int id;
	/**
	 * A column of its own, separate from the key id; setting one never changes the other.
	 */
	private int course_id;
	private String course_no;
	private String course_name;
	private String category; // comma-separated category ids, matched with LIKE
	private String course_introduction;
	private String logo1;
	private String logo2;
	private int course_type;
	/**
	 * CourseDirectoryPopupAdapter reads this through CourseDao.findCourse for every child row it
	 * draws.
	 */
	private int courseware_type; // 1 video, 2 pdf, 3 audio, 5 web video, 6 stored as 1, 7 video with audio
	private String lecturer;
	private String lecturer_avatar;
	private String lecturer_introduction;
	private int elective_count;
	private double comment_score;
	private int comment_count;
	/**
	 * Whole minutes only; for example, an hour and a half is stored as 90.
	 */
	private int period; // minutes
	private double credit;
	private int is_test;
	private String create_time;
	private int deleted; // 0 = live
	private int sn;
	private int definition; // 1 = has _L/_H variants

	public int getId() {
		return id;
	}

	/**
	 * Because SQLite does not assign id here, it must be set before the course is saved; an unset
	 * id stays 0, and every such course would share that same key.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public String getCourse_no() {
		return course_no;
	}

	public void setCourse_no(String course_no) {
		this.course_no = course_no;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCourse_introduction() {
		return course_introduction;
	}

	public void setCourse_introduction(String course_introduction) {
		this.course_introduction = course_introduction;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public void setCourse_type(int course_type) {
		this.course_type = course_type;
	}

	/**
	 * The value comes back exactly as it was stored, with no mapping between types.
	 */
	public int getCourseware_type() {
		return courseware_type;
	}

	public void setCourseware_type(int courseware_type) {
		this.courseware_type = courseware_type;
	}

	public String getLecturer() {
		return lecturer;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public void setLecturer_avatar(String lecturer_avatar) {
		this.lecturer_avatar = lecturer_avatar;
	}

	public String getLecturer_introduction() {
		return lecturer_introduction;
	}

	public void setLecturer_introduction(String lecturer_introduction) {
		this.lecturer_introduction = lecturer_introduction;
	}

	public int getElective_count() {
		return elective_count;
	}

	public void setElective_count(int elective_count) {
		this.elective_count = elective_count;
	}

	public double getComment_score() {
		return comment_score;
	}

	public void setComment_score(double comment_score) {
		this.comment_score = comment_score;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public double getCredit() {
		return credit;
	}

	public void setCredit(double credit) {
		this.credit = credit;
	}

	public int getIs_test() {
		return is_test;
	}

	public void setIs_test(int is_test) {
		this.is_test = is_test;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public int getDefinition() {
		return definition;
	}

	public void setDefinition(int definition) {
		this.definition = definition;
	}

	public String getLogo2() {
		return logo2;
	}

	/**
	 * Separate from courseware_type; the two fields are set and read apart, so one never implies
	 * the other.
	 */
	public int getCourse_type() {
		return course_type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCategory() {
		return category;
	}

	public String getLogo1() {
		return logo1;
	}

	public String getLecturer_avatar() {
		return lecturer_avatar;
	}

	public int getDeleted() {
		return deleted;
	}
}
