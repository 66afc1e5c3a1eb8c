package com.callerix.cloudclassroom_nxwy.bean;

import java.util.Comparator;

/**
 * 按发言时间排序聊天记录
 *
 */
public class ChatTimeComparator implements Comparator<Chat> {

	/**
	 * Oldest first by create_time (text of the form yyyy-MM-dd HH:mm:ss, so text order is time
	 * order); equal times are ordered by id. A missing time sorts first.
	 */
	@Override
	public int compare(Chat pre, Chat next) {
		String preTime = pre.getCreate_time() == null ? "" : pre.getCreate_time();
		String nextTime = next.getCreate_time() == null ? "" : next.getCreate_time();
		int result = preTime.compareTo(nextTime);
		if (result != 0) {
			return result;
		}
		if (pre.getId() > next.getId()) {
			return 1;
		} else if (pre.getId() < next.getId()) {
			return -1;
		} else {
			return 0;
		}
	}

}
