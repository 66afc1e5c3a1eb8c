package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

/**
 * A category group with its categories, mapped by Gson from the "category_group" list.
 */
public class Category_group {

	private List<Category> category;

	public List<Category> getCategory() {
		return category;
	}

}
