/*
 * Lazily creates one shared instance on the first getinstance call and returns it afterwards.
 */
package com.norterix.net.microsearchclient.util;

/**
 * 单例；SymptomSearchAdapter 只取一次实例
 */
public class ListManageUtil {

	private static ListManageUtil instance;

	private ListManageUtil() {
	}

	public static ListManageUtil getinstance() {
		if (instance == null) {
			instance = new ListManageUtil();
		}
		return instance;
	}
}
