/*
 * Immutable name-and-id pair for one province, city, district or category entry.
 */
package com.norterix.net.microsearchclient.util;

/**
 * 省、市、区或分类的一项：名称和 id（"不限" 的 id 为 "0"）
 */
public class CityData {
	private final String name;
	private final String id;

	public CityData(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
