package com.norsazo.focus.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 拼接带查询参数的 URL
 */
public class UrlUtility {

	public static String getUrl(String base, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder(base);
		if (params == null || params.isEmpty()) {
			return sb.toString();
		}
		sb.append(base.contains("?") ? '&' : '?');
		boolean first = true;
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	/**
	 * 编码参数值;已经转义的 "%xx" (如时间中的 "%20") 原样保留
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("%25", "%").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
