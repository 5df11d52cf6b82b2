/*
 * Checks for a connected active network. getDatafromNet starts a caller's thread only when one
 * exists, and otherwise shows the given message as a toast.
 */
package com.renberel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 有网络时启动线程，否则提示msg
	 */
	public static void getDatafromNet(Context context, Thread thread, String msg) {
		if (isNetworkAvailable(context)) {
			thread.start();
		} else {
			ToastUtil.show(context, msg, 300);
		}
	}
}
