/*
 * Holds a parsed reply that carries a status code and a list of category groups. Each group is
 * read through Category_group. The accessors only store and return these two fields.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import java.util.List;

public class CategoryGroupBean {

	/**
	 * category_group : [{"category_group_id":16,"category_group_name":"党建园地"},{"category_group_id":15,"category_group_name":"职业能力"},{"category_group_id":17,"category_group_name":"公需课程"},{"category_group_id":18,"category_group_name":"选修课程"}]
	 * status : 1
	 */

	private List<Category_group> category_group;
	private int status;

	public List<Category_group> getCategory_group() {
		return category_group;
	}

	public void setCategory_group(List<Category_group> category_group) {
		this.category_group = category_group;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
