package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A comment on a course, with the commenter's name and avatar path.
 */
public class Comment {

	private String realname;
	private String create_time;
	private String comment;
	private double score;
	private String avatar;

	public String getRealname() {
		return realname;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getComment() {
		return comment;
	}

	public double getScore() {
		return score;
	}

	public String getAvatar() {
		return avatar;
	}

}
