/*
 * Looks up this app's own package through the PackageManager and returns its versionCode, logging
 * a failed lookup before falling back.
 */
package com.renberel.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class ManagerUtils {

	/**
	 * 当前版本号（versionCode），取不到时为0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("ManagerUtils", e.toString());
			return 0;
		}
	}
}
