package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A course's assignment, stored in table "assign".
 */
@Table(name = "assign")
public class Assign implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key, assigned by SQLite.
	 */
	@Id(column = "id")
	private int id;
	private int course_id;
	private int assign_id;
	private String assign_name;

	public String getAssign_name() {
		return assign_name;
	}

}
