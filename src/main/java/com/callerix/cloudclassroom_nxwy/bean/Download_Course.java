/*
 * Plain record of one SCO download, stored as a row of table download_course. The SCO is named by
 * course_sco_id, a text key of the same form as Scorm.course_sco_id. Callers set status, path and
 * creation time through setters, and read back status, progress and path.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Download record of one SCO, stored in table "download_course".
 */
@Table(name = "download_course")
public class Download_Course implements Serializable {

	/**
	 * Kept fixed so Java serialization does not derive a version from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The primary key, assigned by SQLite.
	 */
	@Id(column = "id")
	private int id;
	private String course_sco_id;
	private int status; // 0 to 7, 5 = finished
	/**
	 * A percentage, so 50 means half done; it has a getter but no setter in this class.
	 */
	private float progress; // 0 to 100
	private String path;
	private String create_time; // yyyy-MM-dd HH:mm:ss

	public float getProgress() {
		return progress;
	}

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
