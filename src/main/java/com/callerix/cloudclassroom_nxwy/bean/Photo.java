package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A class photo, stored in table "photo" under the server's id.
 */
@Table(name = "photo")
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The server's id is the primary key, so SQLite does not assign it.
	 */
	@Id(column = "id")
	@NoAutoIncrement
	private int id;
	private int user_id;
	private String url;
	private int zan; // 1 when this user liked it
	private int zan_count;
	private String realname;
	private String relation_id;

	public int getId() {
		return id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUrl() {
		return url;
	}

	public int getZan() {
		return zan;
	}

	public int getZan_count() {
		return zan_count;
	}

	public String getRealname() {
		return realname;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

}
