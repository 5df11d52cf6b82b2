/*
 * Turns a JSON string into an object of the given class through one shared Gson instance, logging
 * any parse failure.
 */
package com.renberel.utils;

import com.google.gson.Gson;

/**
 * JSON解析
 */
public class ParseUtils {
	private static final String TAG = "ParseUtils";
	private static final Gson gson = new Gson();

	/**
	 * 解析失败返回null，未知字段忽略
	 */
	public static <T> T getObject(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.d(TAG, e.toString());
			return null;
		}
	}
}
