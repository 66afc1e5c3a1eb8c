package com.callerix.cloudclassroom_nxwy.bean;

import java.io.Serializable;

/**
 * The logged-in user inside Login, mapped by Gson and serialized with it.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String uuid;
	private int status;
	private String realname;
	private String avatar;

	public int getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public int getStatus() {
		return status;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

}
