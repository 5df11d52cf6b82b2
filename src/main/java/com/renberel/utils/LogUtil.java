/*
 * Writes debug log lines; String.valueOf turns a null message into "null".
 */
package com.renberel.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
