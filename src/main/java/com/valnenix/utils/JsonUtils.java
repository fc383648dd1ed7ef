/*
 * Converts org.json trees into plain Java collections. parseJson and parseJsonArray both pass each
 * value through convert, which calls back into them for nested objects and arrays, so a whole tree
 * becomes nested Maps and Lists. Strings, numbers, booleans and JSONObject.NULL are left as they
 * are.
 */
package com.valnenix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	// 对象转Map，嵌套的数组转List，嵌套的对象转Map
	public static Map parseJson(JSONObject obj) {
		Map map = new HashMap();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt cannot throw here because every key comes from the object's own key set.
			map.put(key, convert(obj.opt(key)));
		}
		return map;
	}

	public static List parseJsonArray(JSONArray array) {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(convert(array.opt(i)));
		}
		return list;
	}

	private static Object convert(Object value) {
		if (value instanceof JSONObject) {
			return parseJson((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return parseJsonArray((JSONArray) value);
		}
		return value;
	}
}
