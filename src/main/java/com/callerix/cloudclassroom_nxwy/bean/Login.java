/*
 * Holds a parsed login reply: status, system_uuid, the User, is_class_teacher as a string, and
 * is_idcard. The class is Serializable with a fixed serialVersionUID, so an instance can be
 * written and read back as a serialized object.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import java.io.Serializable;

public class Login implements Serializable {
	private static final long serialVersionUID = -6572533404300461015L;
	private int status;
	private String system_uuid;
	private User user;
	private String is_class_teacher;
	/**
	 * Unlike the other fields, is_idcard is public and has no getter or setter, so callers read
	 * and write it directly.
	 */
	public int is_idcard;
	
	

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSystem_uuid() {
		return system_uuid;
	}
	public void setSystem_uuid(String system_uuid) {
		this.system_uuid = system_uuid;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String getIs_class_teacher() {
		return is_class_teacher;
	}
	public void setIs_class_teacher(String is_class_teacher) {
		this.is_class_teacher = is_class_teacher;
	}

}
