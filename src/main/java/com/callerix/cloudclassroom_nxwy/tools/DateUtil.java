/*
 * Builds year and month label arrays for pickers, newest first, with years counted from 2010. Also
 * formats dates as yyyy-MM-dd strings.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Same as getYears but shifted one slot right, with index 0 left null. With YEAR - 2010 = 3
	 * the array has five slots: index 4 gets "2010" and index 1 gets the current year.
	 */
	public static String[] getYearsAfterBlank() {

		Calendar now = Calendar.getInstance();
		int maxYear = now.get(Calendar.YEAR) - 2010;
		String[] items = new String[maxYear + 1 + 1];
		for (int i = 0; i < maxYear + 1; i++) {
			items[maxYear + 1 - i] = ((i + 2010) + "");
		}
		return items;
	}

	/**
	 * Years descend from the current one down to 2010. With YEAR - 2010 = 3, index 0 holds the
	 * current year and index 3 holds "2010".
	 */
	public static String[] getYears() {

		Calendar now = Calendar.getInstance();
		int maxYear = now.get(Calendar.YEAR) - 2010;
		String[] items = new String[maxYear + 1];
		for (int i = 0; i < maxYear + 1; i++) {
			items[maxYear - i] = ((i + 2010) + "");
		}
		return items;
	}

	public static String[] getMonthsThisYear() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so in March maxMonth is 2 and the result is ["03", "02",
		// "01"].
		int maxMonth = now.get(Calendar.MONTH);
		String[] items = new String[maxMonth + 1];
		for (int i = 0; i < maxMonth + 1; i++) {
			int n = maxMonth + 1 - i;

			if (n < 10) {
				items[i] = "0" + n;
			} else {
				items[i] = n + "";
			}
		}
		return items;
	}

	public static String[] getYearsAfterAll() {

		Calendar now = Calendar.getInstance();
		int maxYear = now.get(Calendar.YEAR) - 2010;
		String[] items = new String[maxYear + 1 + 1];
		for (int i = 0; i < maxYear + 1 + 1; i++) {
			// Slot 0 holds the 全部 label. Later passes fill slots from the end: i = 1 puts "2010"
			// in the last slot, and i = maxYear + 1 puts the current year in slot 1.
			if (i == 0) {
				items[0] = "全部";
			} else {
				items[maxYear - (i - 1) + 1] = ((i - 1 + 2010) + "");
			}

		}
		return items;
	}

	/**
	 * Negative days give a past date; for example, -7 yields the date one week earlier.
	 */
	public static String getBetweenTime(int days) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		calendar.add(Calendar.DATE, days);
		return format.format(calendar.getTime());
	}

	public static String getToday() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	public static String getCurrentTime() {

		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}
}
