package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * A course group of the recommend page, mapped by Gson from "recommend_small".
 */
public class RecommendSmall {

	private String category_name;
	private List<RecommendCourse> course;

	public String getCategory_name() {
		return category_name;
	}

	public List<RecommendCourse> getCourse() {
		return course;
	}

}
