package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A class group, with whether the user has joined it.
 */
public class GroupList {

	private int id;
	private String uuid;
	private String group_name;
	private String introduction;
	private int status; // 1 = joined
	private String user_count;

	public int getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getStatus() {
		return status;
	}

	public String getUser_count() {
		return user_count;
	}

}
