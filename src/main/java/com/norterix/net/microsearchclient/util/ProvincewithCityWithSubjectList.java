/*
 * Fetches province or city rows from the city database and can put a "不限" row with id "0" at the
 * top.
 */
package com.norterix.net.microsearchclient.util;

import com.norterix.net.microsearchclient.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选弹框用的省份、城市列表（行的键为 id、name），取自城市库 DBManager
 */
public class ProvincewithCityWithSubjectList {

	/** @param unlimited 为 true 时第一行是 "不限"（id "0"） */
	public static ArrayList<HashMap<String, Object>> getProvince(DBManager dbManager, boolean unlimited) {
		return withUnlimited(dbManager.getRovinceList(), unlimited);
	}

	/** @param unlimited 为 true 时第一行是 "不限"（id "0"） */
	public static ArrayList<HashMap<String, Object>> getCity(DBManager dbManager, String provinceId,
			boolean unlimited) {
		return withUnlimited(dbManager.getCityList(provinceId), unlimited);
	}

	private static ArrayList<HashMap<String, Object>> withUnlimited(
			ArrayList<HashMap<String, Object>> list, boolean unlimited) {
		if (unlimited) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", "0");
			map.put("name", "不限");
			// Inserts into the list the database returned and hands back that same list, so the
			// caller's list already holds the extra row at index 0.
			list.add(0, map);
		}
		return list;
	}
}
