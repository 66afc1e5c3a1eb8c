package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A course's place in a channel list (1 newest, 2, 3), stored in table "channel".
 */
@Table(name = "channel")
public class Channel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key, assigned by SQLite.
	 */
	@Id(column = "id")
	private int id;
	private int channel_id;
	private int course_id;
	private int sn;

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

}
