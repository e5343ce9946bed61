package com.norsazo.focus.utils;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 图片地址换成指定尺寸的地址:图片服务器上 /fixed/宽x高/图片名 是定宽高,
	 * /width/宽/图片名 是定宽(height 为 0)
	 */
	public static String parseImageUrlToSize(String url, int width, int height) {
		if (url == null || url.indexOf("//") < 0) {
			return url;
		}
		int hostEnd = url.indexOf('/', url.indexOf("//") + 2);
		if (hostEnd < 0) {
			return url;
		}
		String size = height > 0 ? "/fixed/" + width + "x" + height : "/width/" + width;
		return url.substring(0, hostEnd) + size + url.substring(url.lastIndexOf('/'));
	}

	/**
	 * 去掉正文里的 html 标签,只留文字;null 返回 ""
	 */
	public static String removeContentHtml(String content) {
		if (content == null) {
			return "";
		}
		return content.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
	}

	/**
	 * 字符串的截取,即 TextViewUtils.subString:半角算 1,全角算 2,截掉了就加 "..."
	 */
	public static String subString(String source, int needLength) {
		return TextViewUtils.subString(source, needLength);
	}

	/**
	 * 以逗号连接
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String s : list) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * 以 separator 连接,如 [5, 9] 与 ',' 得 "5,9"
	 */
	public static String joinForStr(List<Integer> list, char separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}
}
