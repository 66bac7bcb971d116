/*
 * Converts a JSON object string into plain Java values. Objects become HashMaps and arrays become
 * ArrayLists, converted recursively, while every other value becomes its string form and JSON null
 * becomes "". A top-level value must be an object; anything unparseable gives null.
 */
package com.galdeto.xuesheng.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 解析：对象转为 HashMap，数组转为 ArrayList，其余值（数字、布尔）转为字符串，null 转为 ""。
 * 无法解析时返回 null。
 */
public class CommonJSONParser {

	public static Map<String, Object> parse(String jsonStr) {
		// A null input gives null without logging.
		if (jsonStr == null) {
			return null;
		}
		try {
			return toMap(new JSONObject(jsonStr));
		} catch (JSONException e) {
			// Malformed text, or a top-level array, is logged together with the input and yields
			// null.
			Log.e("CommonJSONParser", "无法解析: " + jsonStr, e);
			return null;
		}
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			// Nested objects and arrays recurse, so every level is converted the same way.
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// Numbers and booleans turn into strings, so 3 becomes "3" and true becomes "true";
		// callers always get strings at the leaves.
		return value == JSONObject.NULL ? "" : value.toString();
	}
}
