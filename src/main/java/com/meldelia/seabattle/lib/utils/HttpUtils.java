/*
 * Builds URL-encoded form bodies from a map and posts them with HttpURLConnection, returning the
 * response body as UTF-8 text.
 */
package com.meldelia.seabattle.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的HTTP POST请求
 */
public class HttpUtils {
	// 拼接为 k1=v1&k2=v2 (URL编码)
	public StringBuffer getPostParams(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair except the first. Pairs follow the map's
				// iteration order, so {a=1, b=x y} in that order gives "a=1&b=x+y".
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			GameLog.logError("getPostParams: " + e);
		}
		return sb;
	}

	/**
	 * 发送POST请求，返回响应内容；失败或返回码不是200时抛出IOException
	 */
	public String doPost(String url, StringBuffer params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			// Connect and read are each limited to 10 seconds; a timeout surfaces as an
			// IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(params.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, is treated as a failure.
			if (code != 200) {
				throw new IOException("http response code " + code);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			GameUtil.copyStream(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} finally {
			// The disconnect runs on every path, including errors and a non-200 status.
			conn.disconnect();
		}
	}
}
