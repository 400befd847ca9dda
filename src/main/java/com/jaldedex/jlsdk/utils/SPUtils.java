/*
 * Wraps the private "jlsdk" preferences file. put stores every value as its String.valueOf text,
 * so 5 reads back as "5", and a null value removes the key. Writes use apply, so they finish in
 * the background.
 */
package com.jaldedex.jlsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

// SDK 的本地保存（SharedPreferences 文件 "jlsdk"）
public class SPUtils {
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("jlsdk", Context.MODE_PRIVATE);
	}

	// null 即删除
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor e = sp(context).edit();
		(value == null ? e.remove(key) : e.putString(key, String.valueOf(value))).apply();
	}

	public static Map<String, ?> getAll(Context context) {
		return sp(context).getAll();
	}

	public static boolean contains(Context context, String key) {
		return sp(context).contains(key);
	}

	public static void remove(Context context, String key) {
		put(context, key, null);
	}
}
