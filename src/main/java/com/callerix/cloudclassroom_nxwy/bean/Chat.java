package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A group chat message, stored in table "chat" under the server's id.
 */
@Table(name = "chat")
public class Chat implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The server's id is the primary key, so SQLite does not assign it.
	 */
	@Id(column = "id")
	@NoAutoIncrement
	private int id;
	private int user_id;
	private String realname;
	private String avatar;
	private String content;
	private String create_time;
	private String relation_id; // the group uuid

	public int getId() {
		return id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	/**
	 * One message is one server id, so ChatActivity's list skips a message it already shows.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Chat && ((Chat) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

}
