package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * The teachers of the recommend page, mapped by Gson from the "recommend_teacher" object.
 */
public class RecommendTeacher {

	private String category_name;
	private List<Teacher> teacher;

	public String getCategory_name() {
		return category_name;
	}

	public List<Teacher> getTeacher() {
		return teacher;
	}

}
