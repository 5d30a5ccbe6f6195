/*
 * Pulls a state code out of a server reply.
 */
package com.norterix.net.microsearchclient.util;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;

import java.util.HashMap;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 取服务器返回的状态码：传入 JSON 对象文本时取其 state，否则去掉首尾空白后原样返回
	 */
	public static String getValues(String str) {
		if (str == null) {
			return "";
		}
		String value = str.trim();
		if (value.startsWith("{")) {
			try {
				Object state = ((HashMap<?, ?>) new FDJsonUtil().parseJson(value)).get("state");
				return state == null ? "" : state.toString().trim();
			} catch (Exception e) {
				// Text that starts like an object but fails to parse, or parses to something other
				// than a map, comes back trimmed but unparsed.
				return value;
			}
		}
		return value;
	}
}
