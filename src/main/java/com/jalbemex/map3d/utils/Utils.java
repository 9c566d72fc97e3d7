/*
 * The same null-or-empty check as StringHelper. A blank " " is not empty.
 */
package com.jalbemex.map3d.utils;

public class Utils {

	/**
	 * null或空串时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
