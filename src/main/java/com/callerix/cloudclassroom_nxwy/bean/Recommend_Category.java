package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * A training category with its subjects, mapped by Gson. category_id is text: it is passed on
 * as a String extra.
 */
public class Recommend_Category {

	private String category_id;
	private String category_name;
	private List<Subject> subject;

	public String getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public List<Subject> getSubject() {
		return subject;
	}

}
