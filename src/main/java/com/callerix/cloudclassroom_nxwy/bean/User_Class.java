package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A class of the user's class records, stored in table "user_class" under the server's id.
 */
@Table(name = "user_class")
public class User_Class implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The server's id is the primary key, so SQLite does not assign it.
	 */
	@Id(column = "id")
	@NoAutoIncrement
	private int id;
	private String uuid;
	private String class_name;
	private String class_message;
	private int class_status; // 1 = open
	private String class_status_name;
	private String training_type;
	private int is_completed; // 0 = not completed
	private String require; // minutes
	private String start;
	private String end;
	private String introduction;
	private int singn_verify; // 0 to 3
	private int class_exam; // 0 to 3
	private int sign_open;

	public int getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getClass_message() {
		return class_message;
	}

	public int getClass_status() {
		return class_status;
	}

	public String getClass_status_name() {
		return class_status_name;
	}

	public String getTraining_type() {
		return training_type;
	}

	public int getIs_completed() {
		return is_completed;
	}

	public String getRequire() {
		return require;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getSingn_verify() {
		return singn_verify;
	}

	public int getClass_exam() {
		return class_exam;
	}

	public int getSign_open() {
		return sign_open;
	}

}
