package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A class's teaching resource, stored in table "resource" under the server's id, which is text.
 */
@Table(name = "resource")
public class Resource implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The server's id, as text, is the primary key.
	 */
	@Id(column = "id")
	private String id;
	private String relation_id; // the class uuid
	private String create_time;
	private String url; // starts with /
	private String title;
	private String size; // display text
	private int doc_type; // 1 pdf, 2 ppt
	private String file_name;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getSize() {
		return size;
	}

	public int getDoc_type() {
		return doc_type;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

}
