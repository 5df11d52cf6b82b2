/*
 * Validates a phone number with one regular expression that must match the whole string.
 */
package com.renberel.utils;

/**
 * 字符串校验
 */
public class StringUtils {

	/**
	 * 是否为大陆手机号：11位，以1开头，第二位为3-9
	 */
	public static boolean isHandset(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
