package com.callerix.cloudclassroom_nxwy.util;

import android.text.TextUtils;

/**
 * Time helpers for the study player.
 */
public class TimeUtils {

	/**
	 * Turns a menu position such as "01:30:15" into seconds (5415). "M:S" and a bare number of
	 * seconds are read too, and fractional seconds are dropped ("00:01:05.5" gives 65). An empty or
	 * unreadable position gives 0.
	 */
	public static int toSeconds(String pos) {
		if (TextUtils.isEmpty(pos)) {
			return 0;
		}
		String[] parts = pos.trim().split("\\.")[0].split(":");
		int seconds = 0;
		try {
			for (String part : parts) {
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}
}
