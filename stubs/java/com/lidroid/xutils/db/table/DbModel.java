// Replacement for xUtils 2's DbModel, written from this app's calls: one result row of DbUtils.findDbModelAll,
// column name to text value.
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {

	private final HashMap<String, String> dataMap = new HashMap<String, String>();

	public HashMap<String, String> getDataMap() {
		return dataMap;
	}

	public void add(String columnName, String valueStr) {
		dataMap.put(columnName, valueStr);
	}
}
