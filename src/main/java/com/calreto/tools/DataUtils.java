/*
 * Reads values out of loosely typed maps and turns missing, null or mistyped entries into an empty
 * string, zero or an empty list instead of throwing.
 */
package com.calreto.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public final class DataUtils {

	public static String getString(Map<String, ?> map,String... keys){
		String result = "";
		if(map == null || keys == null || keys.length == 0){
			return result;
		}
		// The first key present wins even if it maps to null. With keys a and b, where a maps to
		// null and b to x, the result is empty.
		for (String key : keys) {
			if(map.containsKey(key)){
				return getString(map.get(key));
			}
		}
		return result;
	}
	
	public static String getString(Object o){
		return o == null?"":o.toString();
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<?> getArrayList(Map<String, ?> map,String key){
		// A value is returned only if ArrayList can be assigned to its class. A LinkedList value,
		// a null value or a missing key all give the shared empty list.
		return map == null?ValidationUtils.EMPTY_ARRAY_LIST:
			(map.containsKey(key)&&(map.get(key) == null || map.get(key).getClass().isAssignableFrom(ArrayList.class)))?
			((map.get(key) == null)?ValidationUtils.EMPTY_ARRAY_LIST:(ArrayList<Map<String, String>>)map.get(key))
			:ValidationUtils.EMPTY_ARRAY_LIST;
	}
	
	public static int getInt(Map<String, ?> map,String key){
		String v = getString(map,key);
		// A sign or a decimal point fails the digit test, so -5 gives 0. A digit string beyond int
		// range makes Integer.valueOf throw NumberFormatException.
		return TextUtils.isDigitsOnly(v)&&!TextUtils.isEmpty(v)?Integer.valueOf(v):0;
	}
	
	public static long getLong(Map<String, ?> map,String key){
		String v = getString(map,key);
		return TextUtils.isDigitsOnly(v)&&!TextUtils.isEmpty(v)?Long.valueOf(v):0;
	}
}
