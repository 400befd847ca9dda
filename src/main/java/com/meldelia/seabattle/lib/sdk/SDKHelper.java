/*
 * A static bridge between the game, the account SDK and the third-party services it calls. init
 * keeps the game activity that later calls use, and reports success only when Constant.init has
 * already loaded an app id. login registers a listener with SDKManager and opens JLMainActivity.
 * The account bundle that comes back is kept in loginInfo, which decides whether onResume shows
 * the floating button and what GetNickName returns. Answers from Facebook sharing, VK and store
 * billing go back to Unity through ToUnity under the named handler, with result "1" or "0".
 */
package com.meldelia.seabattle.lib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.billing.StoreBilling;
import com.facebook.login.FacebookClient;
import com.jaldedex.jlsdk.Constant;
import com.jaldedex.jlsdk.FxService;
import com.jaldedex.jlsdk.JLMainActivity;
import com.jaldedex.jlsdk.SDKManager;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.meldelia.seabattle.MainGameActivity;
import com.meldelia.seabattle.lib.utils.GameUtil;
import com.vk.sdk.VKClient;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONObject;

/**
 * 游戏与账号SDK及第三方服务之间的桥接
 */
public class SDKHelper {
	/**
	 * Null until init runs; forget, the VK calls, OpenSheQuUrl and GetChannelType all read it.
	 */
	public static Activity mainGameActivity;
	/**
	 * Called only from the SDK listener's onLogout; switchAccount reports to the callback it is
	 * given instead.
	 */
	private static SDKAccountCallback logoutCallback;
	private static Bundle loginInfo; // 登录成功的账号信息，未登录为null

	// 第三方服务的回答转给Unity
	private static class ToUnity implements FacebookClient.Callback, VKClient.Callback, StoreBilling.Callback {
		private final String method;

		ToUnity(String method) {
			this.method = method;
		}

		@Override
		public void onResult(boolean success, JSONObject data) {
			// Putting result after parsing overrides any result key the data carried.
			Bundle b = GameUtil.parseJsonString2Bundle(String.valueOf(data));
			b.putString("result", success ? "1" : "0");
			GameUtil.sendMessageToUnity3D(method, b);
		}
	}

	private static void toUnity(String method, String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		GameUtil.sendMessageToUnity3D(method, b);
	}

	public static void init(Activity activity, SDKInitCallback callback) {
		mainGameActivity = activity;
		// A null appInfo means Constant.init has not run, which also ends in failure here.
		if (Constant.appInfo != null && !TextUtils.isEmpty(Constant.appInfo.getAppId())) {
			callback.onInitSuccess(true);
		} else {
			callback.onInitFailed("SDK init failed: JL_APP_ID is not set");
		}
	}

	public static void login(Activity activity, String param, final SDKLoginCallback callback) {
		// Each login call replaces the previous listener, so only the latest callback hears later
		// login or logout results.
		SDKManager.getInstance().setListener(new SDKManager.SDKListener() {
			@Override
			public void onLogin(JSONObject json, String imageUrl) {
				// optString gives "" when Content is absent.
				Bundle b = GameUtil.parseJsonString2Bundle(json.optString("Content"));
				b.putString("result", "true");
				b.putString("ImageUrl", imageUrl);
				// loginInfo is set before the callback runs, so the game can call GetNickName from
				// inside it.
				loginInfo = b;
				callback.onLoginResult(b);
			}

			@Override
			public void onLogout() {
				// forget runs before the game is told, so the saved login and the floating button
				// are already gone when onLogoutSuccess fires.
				forget();
				if (logoutCallback != null) {
					logoutCallback.onLogoutSuccess();
				}
			}
		});
		activity.startActivity(new Intent(activity, JLMainActivity.class));
	}

	public static void setLogoutCallback(SDKAccountCallback callback) {
		logoutCallback = callback;
	}

	// 忘记保存的登录并隐藏悬浮按钮
	private static void forget() {
		// This is the same "login" key that GetChannelType reports.
		SPUtils.remove(mainGameActivity, "login");
		FxService.initFxService().showFloatView(mainGameActivity, false);
		FxService.initFxService().setUserInfo(null);
		loginInfo = null;
	}

	public static void switchAccount(Activity activity, SDKAccountCallback callback) {
		// Clears the same state as an SDK logout but goes around SDKManager and logoutCallback.
		forget();
		callback.onLogoutSuccess();
	}

	// 本渠道没有退出界面
	public static void showExitDialog(Activity activity, SDKExitCallback callback) {
		callback.onShowGameExitTips();
	}

	public static void submitRoleData(Activity activity, Bundle b) {
		// Sent as a GET event through Constant.HttpEvent; the response is ignored.
		Constant.HttpEvent("submitRoleData", GameUtil.bundleToJson(b));
	}

	public static void callSdkEvent(Activity activity, Bundle b) {
		Constant.HttpEvent("callSdkEvent", GameUtil.bundleToJson(b));
	}

	public static void pay(Activity activity, Bundle b) {
		StoreBilling.purchase(activity, b, new ToUnity("HandleSdkPay"));
	}

	public static boolean hasChannelCenter() {
		// openChannelCenter shows nothing when FxService has no user.
		return true;
	}

	public static void openChannelCenter(Activity activity) {
		FxService.initFxService().showUserCenter(activity);
	}

	public static void doFacebookShare(Activity activity, Bundle b) {
		FacebookClient.share(activity, b, new ToUnity("HandleFacebookShare"));
	}

	public static void doVKShare(Activity activity, Bundle b) {
		VKClient.share(activity, b, new ToUnity("HandleVKShare"));
	}

	public static void VKInvite() {
		VKClient.invite(mainGameActivity, new ToUnity("HandleVKInvite"));
	}

	public static void VKFriends() {
		VKClient.friends(mainGameActivity, new ToUnity("HandleVKFriends"));
	}

	public static void JumpToStore() {
		MainGameActivity.mainActivity.updateApk("", true);
	}

	public static void OpenSheQuUrl() {
		mainGameActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(GameUtil.getManifestMeta(mainGameActivity, "SHEQU_URL"))));
	}

	public static void GetChannelType() {
		Object type = SPUtils.getAll(mainGameActivity).get("login");
		// A missing "login" preference is sent as an empty channel type.
		toUnity("HandleGetChannelType", "channelType", type == null ? "" : type.toString());
	}

	public static void GetNickName() {
		// Reads NickName from the Content bundle saved at login, or sends "" when logged out.
		toUnity("HandleGetNickName", "nickName", loginInfo == null ? "" : loginInfo.getString("NickName", ""));
	}

	// 推送消息带回的内容
	public static void onNewIntent(Activity activity, Intent intent) {
		if (intent.hasExtra("msg")) {
			toUnity("HandlePushMessage", "msg", intent.getStringExtra("msg"));
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		PermissionGen.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	public static void onResume(Activity activity) {
		// FxService still shows nothing if it has no user set, even when loginInfo is present.
		if (loginInfo != null) {
			FxService.initFxService().showFloatView(activity, true);
		}
	}

	public static void onPause(Activity activity) {
		// Called on every pause, so the button, an overlay window included, is off screen while
		// the game is in the background.
		FxService.initFxService().showFloatView(activity, false);
	}

	// 以下生命周期无需转发
	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	public static void onSaveInstanceState(Bundle outState) {
	}

	public static void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
	}

	public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {
	}
}
