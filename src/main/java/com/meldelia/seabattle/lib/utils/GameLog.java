/*
 * Thin wrappers over android.util.Log that tag every message "seabattle" at info, warning or error
 * level.
 */
package com.meldelia.seabattle.lib.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class GameLog {
	private static final String TAG = "seabattle";

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logWarning(String msg) {
		Log.w(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}
}
