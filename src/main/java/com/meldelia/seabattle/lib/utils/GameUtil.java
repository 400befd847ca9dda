/*
 * Shared helpers for the game layer. They send Bundles to Unity as JSON on the GameMain object and
 * look up resources by name in the current activity. They also read and write the "seabattle"
 * shared preferences and manifest metadata, read streams and files, append to an error log, and
 * handle version strings. The game version is read lazily from the asset game_version.txt and
 * cached in a static field.
 */
package com.meldelia.seabattle.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏通用工具
 */
public class GameUtil {
	/**
	 * null means not yet read. readGameVersionInfo sets it to "" first, so a missing asset stays
	 * cached as "" and getCurrectGameVersion doesn't retry it.
	 */
	private static String gameVersion = null; // 客户端版本信息 "versionCode|versionName"

	/**
	 * 发送消息给Unity3D，Bundle转为JSON字符串
	 */
	public static void sendMessageToUnity3D(String method, Bundle b) {
		// A null Bundle sends an empty string, not "{}".
		UnityPlayer.UnitySendMessage("GameMain", method, b == null ? "" : bundleToJson(b));
	}

	/**
	 * Bundle转为JSON字符串，值都作为字符串
	 */
	public static String bundleToJson(Bundle b) {
		JSONObject json = new JSONObject();
		try {
			for (String key : b.keySet()) {
				// String.valueOf turns every value into a string: an int 3 becomes "3", and a null
				// value becomes "null".
				json.put(key, String.valueOf(b.get(key)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static int getResourcesId(String type, String name) {
		Activity activity = UnityPlayer.currentActivity;
		// getIdentifier returns 0 when no resource has that name. getText then throws at
		// getString.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	public static String getText(String name) {
		return UnityPlayer.currentActivity.getString(getResourcesId("string", name));
	}

	private static SharedPreferences prefs(Context ctx) {
		// Every preference helper uses this one private file, so its keys share a namespace with
		// DeviceUtil's "uuid".
		return ctx.getSharedPreferences("seabattle", Context.MODE_PRIVATE);
	}

	public static int getIntegerValueFromSharedPrefs(Context ctx, String key) {
		// A missing key reads as 0 here, and as "" in the string getter.
		return prefs(ctx).getInt(key, 0);
	}

	public static void setIntegerValueToSharedPrefs(Context ctx, String key, int value) {
		// commit writes synchronously before it returns.
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static String getStringValueFromSharedPrefs(Context ctx, String key) {
		return prefs(ctx).getString(key, "");
	}

	public static void setStringValueToSharedPrefs(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).commit();
	}

	/**
	 * 读取AndroidManifest中的meta-data，不存在时返回null
	 */
	public static String getManifestMeta(Context ctx, String name) {
		try {
			// metaData is null when the manifest declares none. The resulting exception, like a
			// failed package lookup, returns null.
			Object value = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(name);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static Bundle parseJsonString2Bundle(String jsonString) {
		Bundle b = new Bundle();
		try {
			JSONObject json = new JSONObject(jsonString);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString gives nested objects and arrays in their string form. Invalid JSON
				// fails in the constructor, so an empty Bundle is returned.
				b.putString(key, json.optString(key));
			}
		} catch (Exception e) {
			GameLog.logWarning("parseJsonString2Bundle: " + e);
		}
		return b;
	}

	// 复制流的全部内容(不关闭流)
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		// Copies in 8 KB chunks until read returns -1 at the end of the stream.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * 读取整个文件，失败时返回null
	 */
	public static byte[] getBytesFromFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copyStream(in, out);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 追加一行错误日志到 files/errorlog.txt
	 */
	public static void writeErrorLog(Context ctx, String params, String result) {
		try {
			// true opens the file in append mode, so each call adds one line of the form "date
			// time params result".
			FileWriter writer = new FileWriter(new File(ctx.getFilesDir(), "errorlog.txt"), true);
			try {
				writer.write(DeviceUtil.getNowDate() + " " + params + " " + result + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			GameLog.logError("writeErrorLog: " + e);
		}
	}

	/**
	 * 读取assets中的客户端版本信息
	 */
	public static void readGameVersionInfo(Context ctx) {
		// Set before reading, so a failed read leaves "" cached.
		gameVersion = "";
		try {
			InputStream in = ctx.getAssets().open("game_version.txt");
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copyStream(in, out);
				gameVersion = out.toString("UTF-8").trim();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			GameLog.logWarning("readGameVersionInfo: " + e);
		}
	}

	public static String getCurrectGameVersion(Context ctx) {
		if (gameVersion == null) {
			readGameVersionInfo(ctx);
		}
		return gameVersion;
	}

	/**
	 * 版本名转为整数，每段两位，如 "1.2.3" -> 10203，格式错误返回0
	 */
	public static int getVersionNumber(String versionName) {
		int number = 0;
		try {
			for (String part : versionName.split("\\.")) {
				// Each part takes two decimal digits: "1.10.0" gives 11000 and "1.9.9" gives
				// 10909, so numeric comparison orders them. A part should stay below 100, because
				// a larger one carries into the digits of the previous part.
				number = number * 100 + Integer.parseInt(part.trim());
			}
		} catch (Exception e) {
			// A non-numeric part returns 0, as "1.x" does at "x". A null input returns 0 as well.
			return 0;
		}
		return number;
	}
}
