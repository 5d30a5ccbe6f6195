/*
 * Counts null, "" and whitespace-only strings such as "  " as empty.
 */
package com.briveto.net.fastdevelop.utils;

/**
 * 校验工具
 */
public class FDValidateUtil {

	/**
	 * null 或去掉首尾空白后为空
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}
}
