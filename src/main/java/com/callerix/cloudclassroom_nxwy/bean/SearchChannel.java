package com.callerix.cloudclassroom_nxwy.bean;

/**
 * A channel of the search screen.
 */
public class SearchChannel {

	private int id;
	private String channel_name;

	public int getId() {
		return id;
	}

	public String getChannel_name() {
		return channel_name;
	}

}
