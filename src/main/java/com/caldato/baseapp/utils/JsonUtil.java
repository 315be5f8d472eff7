/*
 * Reads typed values from org.json objects: string lists, presence checks, and numbers rounded to
 * two decimal places through DecimalUtil.
 */
package com.caldato.baseapp.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private JsonUtil() {
	}

	public static List<String> getStringList(JSONObject jo, String key) throws JSONException {
		// Throws JSONException if the key is missing or its value is not an array. An empty array
		// gives an empty list.
		JSONArray ja = jo.getJSONArray(key);
		List<String> s = new ArrayList<>();
		for (int i = 0; i < ja.length(); i++) {
			s.add(ja.getString(i));
		}
		return s;
	}

	public static boolean hasValidKey(JSONObject jo, String key) {
		// False both when the key is absent and when it maps to JSON null.
		return jo.has(key) && !jo.isNull(key);
	}

	public static double readDouble(JSONObject obj, String key) throws JSONException{
		// Goes through readDecimal, so the result is already rounded to two places, e.g. 3.14159
		// gives 3.14.
		return readDecimal(obj, key).doubleValue();
	}

	public static BigDecimal readDecimal(JSONObject obj, String key) throws JSONException{
		// getDouble accepts numbers or numeric strings and throws JSONException otherwise.
		double val = obj.getDouble(key);
		return DecimalUtil.getDecimal(val);
	}
}
