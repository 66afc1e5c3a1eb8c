/*
 * Orders ScheduleDay items by ascending getSort(). Equal sort values compare as 0, and a stable
 * sort such as Collections.sort keeps such items in their input order.
 */
package com.callerix.cloudclassroom_nxwy.bean;

import java.util.Comparator;

/**
 * 按sort字段排序课程
 *
 */
public class ScheduleDayComparator implements Comparator<ScheduleDay> {

	@Override
	public int compare(ScheduleDay pre, ScheduleDay next) {
		if (pre.getSort() > next.getSort()) {
			return 1;
		} else if (pre.getSort() < next.getSort()) {
			return -1;
		} else {
			return 0;
		}
	}

}
