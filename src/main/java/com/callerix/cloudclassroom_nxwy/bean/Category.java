package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A course category of a category group, mapped by Gson.
 */
public class Category {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
