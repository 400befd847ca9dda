/*
 * Builds a signed request URL from the shared app info: the API URL, then the URL-encoded
 * parameters in key order, then the MD5 sign in hex.
 */
package com.jaldedex.jlsdk.utils;

import com.jaldedex.jlsdk.Constant;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// 接口签名：参数按键排序，sign = md5(k=v&... + app key)
public class MD5 {
	public static String createSign(HashMap<String, String> params) {
		return ImageSign(params, "");
	}

	// 上传头像时 b64 也参与签名
	public static String ImageSign(HashMap<String, String> params, String b64) {
		StringBuilder raw = new StringBuilder(), query = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
				String v = e.getValue() == null ? "" : e.getValue();
				raw.append(raw.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(v);
				// The sign covers the raw, unencoded values while the URL carries encoded ones.
				// For {b="x y", a="1"}, raw is "a=1&b=x y" and the query is "a=1&b=x+y&", so sign
				// follows the trailing '&'.
				query.append(e.getKey()).append('=').append(URLEncoder.encode(v, "UTF-8")).append('&');
			}
			byte[] md = MessageDigest.getInstance("MD5").digest((raw + b64 + Constant.appInfo.getAppKey()).getBytes("UTF-8"));
			// %032x restores leading zeros that BigInteger drops.
			return Constant.appInfo.getApiUrl() + "?" + query + "sign=" + String.format("%032x", new BigInteger(1, md));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
