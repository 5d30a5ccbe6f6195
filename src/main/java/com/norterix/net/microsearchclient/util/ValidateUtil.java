/*
 * Null gives false; otherwise the trimmed text must be exactly eleven digits, starting with 1 and
 * then 3 to 9.
 */
package com.norterix.net.microsearchclient.util;

import java.util.regex.Pattern;

public class ValidateUtil {

	/** 11 位手机号：1 开头，第二位 3-9 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}
}
