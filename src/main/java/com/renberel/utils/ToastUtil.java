/*
 * Shows a toast with the given text and duration, and does nothing when the context or the text is
 * null.
 */
package com.renberel.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtil {

	public static void show(Context context, String msg, int duration) {
		// 服务器返回的msg可能为空；界面已关闭时context为空
		if (context == null || msg == null) {
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}
}
