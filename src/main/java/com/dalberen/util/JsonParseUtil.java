/*
 * Reads one field from a JSONObject and returns defaults instead of letting conversion errors
 * escape. A null object or an empty field name returns -1 for numbers, false, or an empty string.
 * A missing or unconvertible field returns 0, false, or an empty string, and a conversion error is
 * logged.
 */
package com.dalberen.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {
	private static final String TAG = "JsonParseUtil"; 
	 /**
     * @param jsonObject json对象
     * @param field 字段名
     */
	
	public static int parseInt(JSONObject jsonObject, String field)
			throws JSONException {
		// Only for the number parsers does a null object (-1) differ from a missing field (0). A
		// field that really holds 0 also looks the same as a missing one.
		if (jsonObject != null && !TextUtils.isEmpty(field)) {
			int result = 0;
			if (jsonObject.has(field)) {
				try {
					// getInt accepts numbers and numeric strings and truncates fractions, so 12.7
					// or "12.7" both give 12. Any other value throws, and 0 is kept.
					result = jsonObject.getInt(field);
				} catch (Exception e) {
					LogUtil.e(e);
					LogUtil.d(TAG,
							"String \"" + field + "\" can't parse to int.");
				}
			}
			return result;
		}
		return -1;
	}
	
	public static long parseLong(JSONObject jsonObject, String field)
			throws JSONException {
		if (jsonObject != null && !TextUtils.isEmpty(field)) {
			long result = 0;
			if (jsonObject.has(field)) {
				try {
					result = jsonObject.getLong(field);
				} catch (Exception e) {
					LogUtil.e(e);
					LogUtil.d(TAG,
							"String \"" + field + "\" can't parse to long.");
				}
			}
			return result;
		}
		return -1;
	}

	public static boolean parseBoolean(JSONObject jsonObject, String field)
			throws JSONException {
		if (jsonObject != null && !TextUtils.isEmpty(field)) {
			boolean result = false;
			if (jsonObject.has(field)) {
				try {
					// Besides true and false, getBoolean also accepts the strings "true" and
					// "false". Other values leave the result false.
					result = jsonObject.getBoolean(field);
				} catch (Exception e) {
					LogUtil.e(e);
					LogUtil.d(TAG, "String \"" + field
							+ "\" can't parse to boolean.");
				}
			}
			return result;
		}
		return false;
	}

	public static String parseString(JSONObject jsonObject, String field)
			throws JSONException {
		if (jsonObject != null && !TextUtils.isEmpty(field)) {
			String result = "";
			if (jsonObject.has(field)) {
				try {
					// getString gives the text of non-string values too, so a number 5 comes back
					// as "5".
					result = jsonObject.getString(field);
				} catch (Exception e) {
					LogUtil.e(e);
					LogUtil.d(TAG, "String \"" + field
							+ "\" can't parse to string.");
				}
			}
			return result;
		}
		return "";
	}
}
