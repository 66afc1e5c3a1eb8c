package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A notice, stored in table "notice" under the server's id.
 */
@Table(name = "notice")
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The server's id is the primary key, so SQLite does not assign it.
	 */
	@Id(column = "id")
	@NoAutoIncrement
	private int id;
	private String uuid;
	private String content;
	private String create_time;
	private int is_read; // 0 unread, 1 read

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

}
