/*
 * Parses JSON text with fastjson and copies the result recursively into plain HashMap and
 * ArrayList containers; strings, numbers and booleans are kept as fastjson returns them.
 */
package com.briveto.net.fastdevelop.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 解析：对象转成 HashMap&lt;String, Object&gt;，数组转成 ArrayList，
 * 字符串、数字、布尔值保持 fastjson 给出的类型
 */
public class FDJsonUtil {

	/**
	 * 解析 JSON 文本，格式错误时抛出 com.alibaba.fastjson.JSONException
	 */
	public Object parseJson(String json) {
		return convert(JSON.parse(json));
	}

	@SuppressWarnings("unchecked")
	private Object convert(Object value) {
		// fastjson objects implement Map and arrays implement List, so nesting is preserved:
		// {"a":[{}]} becomes a HashMap holding an ArrayList that holds a HashMap.
		if (value instanceof Map) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				map.put(entry.getKey(), convert(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object item : (List<Object>) value) {
				list.add(convert(item));
			}
			return list;
		}
		return value;
	}
}
