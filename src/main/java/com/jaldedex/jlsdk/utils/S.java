/*
 * Logs info lines under the tag "jlsdk"; a null message prints as "null".
 */
package com.jaldedex.jlsdk.utils;

import android.util.Log;

// 日志输出
public class S {
	public static void out(String msg) {
		Log.i("jlsdk", String.valueOf(msg));
	}
}
