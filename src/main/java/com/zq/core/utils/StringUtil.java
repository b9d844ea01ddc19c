/*
 * Blank checks where null and whitespace-only text, e.g. two spaces, both count as empty.
 */
package com.zq.core.utils;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
