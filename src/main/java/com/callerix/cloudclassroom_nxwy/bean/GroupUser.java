package com.callerix.cloudclassroom_nxwy.bean;

import java.io.Serializable;

/**
 * A member of a class group, passed to the detail screen as a Serializable.
 */
public class GroupUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String realname;
	private String avatar;

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

}
