package com.callerix.cloudclassroom_nxwy.bean;

/**
 * Gson fills these public fields from the JSON keys status and client_id.
 */
public class UserStatusCheckBean {

	/**
	 * status : 1
	 */
	public int status;
	public String client_id;

}
