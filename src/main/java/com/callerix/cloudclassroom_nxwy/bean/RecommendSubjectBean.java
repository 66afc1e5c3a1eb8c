package com.callerix.cloudclassroom_nxwy.bean;

/**
 * Reply with the subjects of one recommended category; "category" is one object, not a list.
 * Status 1 is success.
 */
public class RecommendSubjectBean {

	private int status;
	private Recommend_Category category;

	public int getStatus() {
		return status;
	}

	public Recommend_Category getCategory() {
		return category;
	}

}
