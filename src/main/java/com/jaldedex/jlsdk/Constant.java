/*
 * Loads the SDK's app id, app key and API URL from the application's manifest meta-data. It also
 * fixes two device identifiers: the Android ID, and a random UUID kept in the SDK preferences.
 * init must run before any other SDK code that reads appInfo or Idstr, such as HttpEvent and the
 * MD5 signer. HttpEvent sends a signed event request and ignores the result.
 */
package com.jaldedex.jlsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.UUID;

public class Constant {
	public static JLAppInfo appInfo;
	public static String androidId, Idstr;

	// 读取 manifest 配置与设备标识
	public static void init(Context ctx) {
		appInfo = new JLAppInfo();
		try {
			// If the app has no meta-data, meta is null and the exception is caught below, leaving
			// appInfo with null fields.
			Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
			appInfo.setAppId(meta.getString("JL_APP_ID"));
			appInfo.setAppKey(meta.getString("JL_APP_KEY"));
			appInfo.setApiUrl(meta.getString("JL_API_URL"));
		} catch (Exception e) {
			S.out("JL meta-data missing: " + e);
		}
		androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The UUID is generated once and saved, so Idstr stays the same across launches until the
		// SDK preferences are cleared.
		Object id = SPUtils.getAll(ctx).get("uuid");
		if (id == null) {
			id = UUID.randomUUID().toString();
			SPUtils.put(ctx, "uuid", id);
		}
		Idstr = id.toString();
	}

	// 事件统计，不处理返回
	public static void HttpEvent(String name, String data) {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", appInfo.getAppId());
		list.put("cmd", "BI.SDKApi.Event");
		list.put("idfa", Idstr);
		list.put("event", name);
		list.put("data", data);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, MD5.createSign(list), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	// 显示悬浮按钮
	public static void startFxservice(Activity activity) {
		FxService.initFxService().showFloatView(activity, true);
	}
}
