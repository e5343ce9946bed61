package com.norsazo.focus.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 文件或文件夹(含子文件夹)的字节数,不存在时为 0
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}
}
