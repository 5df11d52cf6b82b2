/*
 * Creates a directory path along with any missing parent directories, and skips one that already
 * exists.
 */
package com.renberel.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	/**
	 * 创建目录（含上级目录）
	 */
	public static void createDirFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
