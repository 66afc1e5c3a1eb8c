package com.callerix.cloudclassroom_nxwy.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Download record of one teaching resource, stored in table "download_resource".
 */
@Table(name = "download_resource")
public class Download_resource implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key, assigned by SQLite.
	 */
	@Id(column = "id")
	private int id;
	private String resource_id;
	private int status; // 0 none, 1 loading, 2 queued, 3 done
	private int progress;
	private String create_time;

	public String getResource_id() {
		return resource_id;
	}

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
