package com.lordenor.util;

public class StringUtils {

	/**
	 * The int value of s, or defaultValue when s is null or not a number.
	 */
	public static int parseInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
