/*
 * Reads device, app, network, memory and storage facts for the game to report. Many string getters
 * run their lookup through safe, so a missing permission, an absent service or a thrown error
 * gives "" and a logged warning instead of an exception. Storage sizes come from blockBytes over
 * StatFs and fall back to 0. It also unzips archives and keeps a persistent UUID in shared
 * preferences through GameUtil. A small JSON key-value file in the app's files directory is read
 * whole, updated and written back.
 */
package com.meldelia.seabattle.lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 设备信息工具
 */
public class DeviceUtil {
	// 读取设备信息，无权限或无服务时返回""
	private static String safe(Callable<Object> reader) {
		// A null value also reads as "". Any exception, such as a SecurityException for a missing
		// permission, is logged and swallowed.
		try {
			Object value = reader.call();
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			GameLog.logWarning("DeviceUtil: " + e);
			return "";
		}
	}

	private static TelephonyManager phone(Context ctx) {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		// getActiveNetworkInfo returns null when no network is active. Callers handle that either
		// through safe or with an explicit null check.
		return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	private static PackageInfo packageInfo(Context ctx) throws Exception {
		return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context ctx) {
		// getMemoryInfo fills the passed object in place, so it is created empty first.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	public static int getAppVersionCode(Context ctx) {
		try {
			return packageInfo(ctx).versionCode;
		} catch (Exception e) {
			// Unlike the string getters, which fall back to "", a failed package lookup gives 0
			// here.
			return 0;
		}
	}

	public static String getAppVersionName(final Context ctx) {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return packageInfo(ctx).versionName;
			}
		});
	}

	// 第一个非回环的IPv4地址
	public static String getLocalIpAddress() {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// getNetworkInterfaces can return null, and then Collections.list throws and safe
				// gives "". Otherwise the first non-loopback IPv4 address in the system's listing
				// order wins, and IPv6 addresses are skipped.
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					for (InetAddress address : Collections.list(ni.getInetAddresses())) {
						if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
							return address.getHostAddress();
						}
					}
				}
				return "";
			}
		});
	}

	public static String getDeviceMacAddress(final Context ctx) {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
						.getConnectionInfo().getMacAddress();
			}
		});
	}

	// WIFI 或 MOBILE，无网络时为""
	public static String getDeviceNetworkType(final Context ctx) {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// With no active network, the null from activeNetwork makes this throw and safe
				// returns "". Any type other than WiFi, for example ethernet, reads as MOBILE.
				return activeNetwork(ctx).getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
			}
		});
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getProvidersName(final Context ctx) {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// phone casts the telephony service without a null check. On a device without one
				// the call throws, and safe turns that into "".
				return phone(ctx).getNetworkOperatorName();
			}
		});
	}

	public static String getIMEI(final Context ctx) {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// Without the phone-state permission this throws a SecurityException, which safe
				// turns into "".
				return phone(ctx).getDeviceId();
			}
		});
	}

	public static String getSimSerialNumber(final Context ctx) {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return phone(ctx).getSimSerialNumber();
			}
		});
	}

	public static String getAndroidID(final Context ctx) {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		});
	}

	// 宽x高(像素)
	public static String getScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// A screen 1080 pixels wide and 2340 high gives "1080x2340".
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getDeviceSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getTotalMemorySize(final Context ctx) {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// totalMem is in bytes, so 4294967296 formats as "4.0GB".
				return formatFileSize(memoryInfo(ctx).totalMem);
			}
		});
	}

	public static String getAvailableMemory(final Context ctx) {
		return safe(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return formatFileSize(memoryInfo(ctx).availMem);
			}
		});
	}

	// 首次生成后保存，之后一直使用同一个
	public static String getUUID(Context ctx) {
		// A missing key reads as "", which marks the first call. The random UUID is then
		// committed, so later calls return the same value until app data is cleared.
		String uuid = GameUtil.getStringValueFromSharedPrefs(ctx, "uuid");
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			GameUtil.setStringValueToSharedPrefs(ctx, "uuid", uuid);
		}
		return uuid;
	}

	// 目录所在分区的总/可用字节数
	private static long blockBytes(File dir, boolean available) {
		try {
			StatFs stat = new StatFs(dir.getPath());
			// The cast to long comes before multiplying because both StatFs values are int. For
			// example, 4096-byte blocks times 1,000,000 blocks is about 4.1e9, beyond int range.
			// Any failure, such as an unusable path, gives 0.
			return (long) stat.getBlockSize() * (available ? stat.getAvailableBlocks() : stat.getBlockCount());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getTotalInternalBlockSize() {
		return blockBytes(Environment.getDataDirectory(), false);
	}

	public static long getAvailableInternalBlockSize() {
		return blockBytes(Environment.getDataDirectory(), true);
	}

	public static boolean isSdcardExist() {
		// Only a read-write mount counts; a read-only mount reports a different state and gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long sdCardTotal() {
		return blockBytes(Environment.getExternalStorageDirectory(), false);
	}

	public static long sdCardFree() {
		return blockBytes(Environment.getExternalStorageDirectory(), true);
	}

	// 如 512B、20.0MB、1.5GB
	public static String formatFileSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the unit is TB. For example, 1572864
		// becomes 1536, then 1.5 at i=2, printing "1.5MB". Anything beyond 1024 TB stays in TB.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		// Plain bytes print with no decimal, so 512 gives "512B". Negative sizes skip the loop and
		// print as bytes too. Locale.US keeps the decimal point a dot on every device.
		return i == 0 ? size + "B" : String.format(Locale.US, "%.1f%s", value, units[i]);
	}

	/**
	 * 解压zip文件到目录，压缩包损坏时抛出IOException
	 */
	public static void unzip(String zipFile, String location) throws IOException {
		File dir = new File(location);
		int count = 0;
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// count tracks the entries read. An empty or non-zip file yields no entries from
				// getNextEntry, and that is how such an input reaches the IOException below.
				count++;
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					// A directory entry only creates the folder; its files arrive as separate
					// entries.
					file.mkdirs();
					continue;
				}
				// Parents are created because an archive may list a file without, or before, its
				// directory entry.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					// Reading stops at the end of the current entry, and copyStream leaves the zip
					// stream open for the next getNextEntry.
					GameUtil.copyStream(zin, out);
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
		// The check runs after the finally block, so the stream is already closed when this
		// throws.
		if (count == 0) {
			throw new IOException("bad zip " + zipFile);
		}
	}

	public static boolean isNetworkConnected(Context ctx) {
		try {
			NetworkInfo info = activeNetwork(ctx);
			// False while no network is active or it is still connecting. Exceptions, such as a
			// missing permission, also give false.
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	// 打开系统网络设置
	public static void gotoDeviceNetworkSetting(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	public static String getNowDate() {
		// Formats in the device's default time zone. The formatter is created on each call, so
		// calls from different threads never share a SimpleDateFormat, which isn't thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static File localInfoFile(Context ctx) {
		return new File(ctx.getFilesDir(), "localinfo.json");
	}

	// 本地保存的键值信息(JSON)，没有时返回"{}"
	public static String getLocalFileInfo(Context ctx) {
		try {
			byte[] data = GameUtil.getBytesFromFile(localInfoFile(ctx).getPath());
			// getBytesFromFile returns null for a missing or unreadable file, and that maps to
			// "{}". The catch covers the UTF-8 decoding.
			return data == null ? "{}" : new String(data, "UTF-8");
		} catch (IOException e) {
			return "{}";
		}
	}

	public static void setLocalFileInfo(Context ctx, String key, String value) {
		try {
			JSONObject json;
			try {
				// Read-modify-write: existing keys survive, and a repeated key is overwritten.
				// Contents that don't parse are replaced by an empty object, so a corrupt file is
				// overwritten instead of blocking writes.
				json = new JSONObject(getLocalFileInfo(ctx));
			} catch (Exception e) {
				json = new JSONObject();
			}
			json.put(key, value);
			// Opening without append truncates the file, so the whole object is rewritten on each
			// call.
			FileOutputStream out = new FileOutputStream(localInfoFile(ctx));
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Failures are only logged; the caller gets no signal.
			GameLog.logError("setLocalFileInfo: " + e);
		}
	}
}
