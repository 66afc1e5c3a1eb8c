package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A banner of the recommend page, mapped by Gson from "recommend_big".
 */
public class RecommendBig {

	private int type; // 1 course, 2 subject, 3 web page
	private String category;
	private String category_name;
	private String param; // an id as text
	private String url;
	private String logo2_phone;

	public int getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getParam() {
		return param;
	}

	public String getUrl() {
		return url;
	}

	public String getLogo2_phone() {
		return logo2_phone;
	}

}
