package com.norsazo.focus.commom.http;

import android.content.Context;
import android.text.TextUtils;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.utils.DiguException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP 请求:GET,表单 POST,以及 "SINA_POST" 的 multipart POST
 */
class HttpUtility {

	private static final int TIMEOUT = 20000;
	private static final String BOUNDARY = "----DiguFormBoundary7MA4YWxkTrZu0gW";

	static String get(Context context, String url) throws DiguException {
		try {
			// GET 也带上登录用户的 access_token,后端据此认人(POST 由 DataUploader.upload 加)
			if (!TextUtils.isEmpty(Constant.ACCESS_TOKEN)) {
				url += (url.contains("?") ? "&" : "?") + "access_token=" + URLEncoder.encode(Constant.ACCESS_TOKEN, "UTF-8");
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (DiguException e) {
			throw e;
		} catch (Exception e) {
			throw new DiguException(url, e);
		}
	}

	static String openUrl(Context context, String url, String method, PostParameter[] params)
			throws DiguException {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			byte[] body;
			if ("SINA_POST".equals(method)) {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				body = multipart(params);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				body = encode(params).getBytes("UTF-8");
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return read(conn);
		} catch (DiguException e) {
			throw e;
		} catch (Exception e) {
			throw new DiguException(url, e);
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		if (code >= 400) {
			conn.disconnect();
			throw new DiguException("HTTP " + code + " " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return new String(out.toByteArray(), "UTF-8");
	}

	private static String encode(PostParameter[] params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (PostParameter p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipart(PostParameter[] params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (PostParameter p : params) {
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(p.getName()).append("\"\r\n\r\n");
			sb.append(p.getValue() == null ? "" : p.getValue()).append("\r\n");
		}
		sb.append("--").append(BOUNDARY).append("--\r\n");
		return sb.toString().getBytes("UTF-8");
	}
}
