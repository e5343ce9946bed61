package com.norsazo.focus.utils;

import android.content.Context;

/**
 * 网络状态
 */
public class NetworkUtils {

	/**
	 * 是否已连上网络
	 */
	public static boolean isConnect(Context context) {
		return NetUtils.isNetworkAvailable(context);
	}
}
