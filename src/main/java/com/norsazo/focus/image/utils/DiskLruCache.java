package com.norsazo.focus.image.utils;

import android.content.Context;

import java.io.File;

/**
 * 图片磁盘缓存目录。缓存文件平铺在目录下，由StartUpExtraWorkThread按大小清理。
 */
public class DiskLruCache {

	/**
	 * 应用缓存目录下的子目录，如 getDiskCacheDir(ctx, "/cache/digu")
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}
}
