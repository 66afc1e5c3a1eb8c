package com.callerix.cloudclassroom_nxwy.tools;

/**
 * Chapter numbers in Chinese numerals, e.g. 1 gives "一", 12 gives "十二", 40 gives "四十".
 */
public class NumberUtil {

	private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	/** Numbers from 1 to 99 in numerals; other numbers as they are. */
	public static String format(int number) {
		if (number < 1 || number > 99) {
			return String.valueOf(number);
		}
		if (number < 10) {
			return DIGITS[number];
		}
		int tens = number / 10;
		int ones = number % 10;
		return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
	}
}
