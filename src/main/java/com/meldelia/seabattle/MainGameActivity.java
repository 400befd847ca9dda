/*
 * Hosts the Unity player and acts as the bridge between game script calls and native services: the
 * login and payment SDK, device information, dialogs, downloads, web views, push, audio and
 * photos. onCreate stores the activity in the static mainActivity, keeps the screen on and creates
 * the HTTP DNS service; only when the network is up does it read version info, send the activation
 * report on a background thread and start SDK init. Login is a small state machine over
 * isSDKInitSuc, isCallLogin and isShowSdkLoginView, so a login requested before init finishes is
 * replayed by the init callback. Most public methods hop onto the UI thread with runOnUiThread.
 * Results go back to Unity through GameUtil.sendMessageToUnity3D with a handler name and an
 * optional Bundle.
 */
package com.meldelia.seabattle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.meldelia.seabattle.lib.audio.AudioManager;
import com.meldelia.seabattle.lib.dowload.DownLoadThread;
import com.meldelia.seabattle.lib.photo.PhotoManager;
import com.meldelia.seabattle.lib.sdk.SDKAccountCallback;
import com.meldelia.seabattle.lib.sdk.SDKExitCallback;
import com.meldelia.seabattle.lib.sdk.SDKHelper;
import com.meldelia.seabattle.lib.sdk.SDKInitCallback;
import com.meldelia.seabattle.lib.sdk.SDKLoginCallback;
import com.meldelia.seabattle.lib.utils.BatteryReceiver;
import com.meldelia.seabattle.lib.utils.CustomProgressDialog;
import com.meldelia.seabattle.lib.utils.DeviceUtil;
import com.meldelia.seabattle.lib.utils.GameLog;
import com.meldelia.seabattle.lib.utils.GameTips;
import com.meldelia.seabattle.lib.utils.GameUtil;
import com.meldelia.seabattle.lib.utils.HttpUtils;
import com.meldelia.seabattle.lib.webview.WebViewPlugin;
import com.meldelia.seabattle.lib.xgpush.XGPushHelper;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MainGameActivity extends UnityPlayerActivity {
	/**
	 * Assigned as the first step of onCreate, before super.onCreate; initialize(), the SDK
	 * callbacks, the dialogs and the activation thread all reach the activity through this field,
	 * so it is null until onCreate has run.
	 */
	public static MainGameActivity mainActivity = null;

	// 初始化SDK
	private int isSDKInitSuc = 0; // 是否初始化SDK成功的标识 0=默认值 1=成功 -1=失败
	/**
	 * Set at the end of every login() call, whatever the init state; the init success callback
	 * checks it to replay login with the saved loginCustomParam.
	 */
	private boolean isCallLogin = false;

	/**
	 * Only a login result whose "result" is "true" sets this, and nothing shown clears it;
	 * startSleepTask does nothing until it is true, so the idle guide timer only runs after login.
	 */
	private boolean isLoginSuc = false; // 是否登录成功的标识
	/**
	 * Debounce flag for the SDK login view: set when the view is requested and cleared 1000 ms
	 * later by allowCallLogin, so login calls within that second are dropped.
	 */
	private boolean isShowSdkLoginView = false; // 是否正在显示SDK登录界面

	/**
	 * Overwritten by each login() call; the UI-thread runnable and the init replay both read the
	 * field, not a copy, so the latest value wins.
	 */
	private String loginCustomParam = ""; // 登录自定义参数

	/**
	 * Static handle to the loading dialog; startWaiting replaces it and stopWaiting dismisses it,
	 * both on the UI thread, and it is never set back to null.
	 */
	public static Dialog mAutoLoginWaitingDlg = null;

	/**
	 * Non-null only while a receiver is registered; registerBatteryReceiver unregisters first, so
	 * this activity holds at most one registration.
	 */
	private BatteryReceiver myBatteryReceiver = null;

	// 启动、激活统计数据所需参数
	private static String appSessionId = null; // 全局sessionId
	/**
	 * Built once per sendAppActiveRequest as "<uuid>_<millis>" and used as the prefix of every
	 * later session id.
	 */
	private static String appSessionPrefix = null; // sessionId前缀
	/**
	 * Post-incremented in getSessionId, so ids for one prefix end in _0, _1, _2 and so on.
	 */
	private static int sessionIdNum = 0; // sessionId序号，每次重新生成时递增

	// 阿里分配的accountId
	private final static String accountID = "YOUR_HTTPDNS_ACCOUNT_ID";
	/**
	 * Created in initialize() during onCreate; getTargetUrlAsync dereferences it directly, so it
	 * must not be called before onCreate.
	 */
	static HttpDnsService httpDnsService;

	/**
	 * Order matters: mainActivity is set first, and initialize() runs before the network check so
	 * the DNS service exists even offline. Everything after isNetworkConnected(true) runs only
	 * when connected; offline, that call shows a dialog whose buttons end the process.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainGameActivity.mainActivity = this;
		super.onCreate(savedInstanceState);

		// 设置屏幕长亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 亮度相关的设置方法
		lightHandler = new Handler(Looper.getMainLooper());
		// Initial window brightness, later cast to int and passed to SetLightness in
		// startSleepTask.
		maxLight = GetLightness();

		initialize();

		if (this.isNetworkConnected(true)) {
			// 读取客户端原版本信息
			GameUtil.readGameVersionInfo(this);
			// 发送启动、激活统计数据
			this.sendAppActiveRequest();
			// 初始化SDK
			this.initSDK();

			// 设置SDK登出回调
			SDKHelper.setLogoutCallback(new SDKAccountCallback() {
				// Unlike the switch-account callback, an SDK-initiated logout goes to Unity as
				// HandleSdkLogout with no bundle.
				@Override
				public void onLogoutSuccess() {
					GameUtil.sendMessageToUnity3D("HandleSdkLogout", null);
				}
			});
		}
	}

	/**
	 * Regenerates the session id, collects device fields on the calling thread, then posts them
	 * from a background thread. activeApp is saved as 1 only after a code 200 reply on a first
	 * startup, so a failed report is sent again with isFirst=1 on the next launch.
	 */
	private void sendAppActiveRequest() {
		// The prefix must be set before getSessionId(true), because the new id is formatted from
		// it.
		appSessionPrefix = String.format(Locale.US, "%s_%d", getUUID(), System.currentTimeMillis());
		appSessionId = getSessionId(true);

		final HashMap<String, String> mapData = new HashMap<>();
		try {
			// 判断应用是否是第一次启动
			boolean isFirstStartup = true;
			// Any non-zero stored activeApp value means an earlier launch already reported
			// successfully.
			if (GameUtil.getIntegerValueFromSharedPrefs(this, "activeApp") != 0) {
				isFirstStartup = false;
			}

			// 传送到服务器的数据
			mapData.put("isFirst", isFirstStartup ? "1" : "0");
			mapData.put("channelSimpleName", getChannelId());
			String versionContent = GameUtil.getCurrectGameVersion(this);
			// An empty stored version falls back to the installed version name. Otherwise the
			// content is split on a pipe (escaped because split takes a regex) and the second
			// field is used; for example "x|1.2.3" yields "1.2.3". Content without a pipe throws,
			// the outer catch logs it and no report is sent.
			if (versionContent.equals("")) {
				mapData.put("versionCode", String.valueOf(GameUtil.getVersionNumber(this.getAppVersionName())));
			} else {
				String[] versionList = versionContent.split("\\|");
				mapData.put("versionCode", String.valueOf(GameUtil.getVersionNumber(versionList[1])));
			}
			mapData.put("model", this.getDeviceModel());
			mapData.put("manufacturer", this.getDeviceManufacturer());
			mapData.put("platform", "Android");
			mapData.put("OSVersion", this.getDeviceSystemVersion());
			mapData.put("provider", this.getProvidersName());
			mapData.put("networkType", this.getDeviceNetworkType());
			mapData.put("mac", this.getDeviceMacAddress());
			mapData.put("ip", "");
			mapData.put("imei", this.getIMEI());
			mapData.put("serialNumber", this.getSimSerialNumber());
			mapData.put("androidID", this.getAndroidID());
			mapData.put("resolution", this.getScreenSize());
			mapData.put("totalMemory", this.getDeviceTotalMemorySize());
			mapData.put("availableMemory", this.getDeviceAvailableMemorySize());
			mapData.put("totalInternalBlockSize", this.getTotalInternalBlockSize());
			mapData.put("availableInternalBlockSize", this.getAvailableInternalBlockSize());
			mapData.put("sdcard", this.isExistSDCard());
			mapData.put("totalSDCardBlockSize", this.getTotalSDCardBlockSize());
			mapData.put("availableSDCardBlockSize", this.getAvailableSDCardBlockSize());
			mapData.put("IDFA", "");
			mapData.put("deviceId", this.getUUID());
			mapData.put("eventType", "Setup");
			mapData.put("eventTime", DeviceUtil.getNowDate());
			mapData.put("sessionId", appSessionId);

			// isFirstStartup is reassigned above, so the anonymous Runnable cannot capture it;
			// this final copy carries its value into the thread.
			final boolean firstStartup = isFirstStartup;
			// Network I/O runs off the calling thread; the map is fully built before start() and
			// is not changed afterwards.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpUtils http = new HttpUtils();
					StringBuffer params = http.getPostParams(mapData);

					// 获取配置文件的服务器地址并加上随机数（随机数取系统当前时间）
					String deviceUrl = GameUtil.getManifestMeta(MainGameActivity.mainActivity, "DAHANGHAI_DEVICE_URL");
					// With no manifest URL, or an empty one, nothing is sent and no fallback runs,
					// because the fallback only runs on an exception.
					if (deviceUrl != null) {
						try {
							if (deviceUrl.length() > 0) {
								// A millisecond timestamp is appended as the sbtimestamp query
								// parameter, giving "<url>?sbtimestamp=<millis>".
								String url = String.format("%s?sbtimestamp=%d", deviceUrl, System.currentTimeMillis());
								String result = http.doPost(url, params);
								GameLog.logInfo("启动成功：" + result);

								// 检查服务器返回码
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								if (code == 200) {
									if (firstStartup) {
										GameUtil.setIntegerValueToSharedPrefs(MainGameActivity.mainActivity,
												"activeApp", 1);
									}
								} else {
									GameUtil.writeErrorLog(MainGameActivity.mainActivity, params.toString(), result);
								}
							}
						} catch (Exception e) {
							// 切换到其他ip再次发送
							GameLog.logError("启动激活失败，切换到ip再次尝试：" + e.toString());
							e.printStackTrace();
							try {
								// The fallback uses the fixed URL unless the stored "backupip"
								// preference is non-empty and different from it.
								deviceUrl = "https://203.0.113.1/log_event/device/add";
								String ipUrl = GameUtil.getStringValueFromSharedPrefs(MainGameActivity.mainActivity,
										"backupip");
								if (ipUrl.length() > 0 && !ipUrl.equals(deviceUrl)) {
									deviceUrl = ipUrl;
								}
								String url = String.format("%s?sbtimestamp=%d", deviceUrl, System.currentTimeMillis());
								String result = http.doPost(url, params);

								GameLog.logInfo("切换到ip启动成功：" + result);

								// 检查服务器返回码
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								if (code == 200) {
									if (firstStartup) {
										GameUtil.setIntegerValueToSharedPrefs(MainGameActivity.mainActivity,
												"activeApp", 1);
									}
								} else {
									GameUtil.writeErrorLog(MainGameActivity.mainActivity, params.toString(), result);
								}
							} catch (Exception e2) {
								// Both attempts failed; the request parameters and the second
								// exception text are written to the error log.
								GameUtil.writeErrorLog(MainGameActivity.mainActivity, params.toString(), e2.toString());
								e2.printStackTrace();
							}

						}
					}
				}
			});
			thread.start();
		} catch (Exception e) {
			// Reached when building the map fails, for example on the version split above; no
			// request is sent in that case.
			GameLog.logError("启动激活失败：" + e.toString());
			GameUtil.writeErrorLog(mainActivity, "", e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN starts the exit flow, so one press opens it once rather than again on
		// key up; the event still goes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showExitDialog();
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch restarts the idle guide timer. When currentLight is exactly 1.0f, this
		// returns false without passing the touch to super.
		if (this.currentLight == 1.0f) {
			startSleepTask();
			return false;
		} else {
			startSleepTask();
			return super.dispatchTouchEvent(ev);
		}
	}

	public void unregisterBatteryReceiver() {
		// Clearing the field makes a second call do nothing, so both onDestroy and
		// registerBatteryReceiver can call this.
		if (myBatteryReceiver != null) {
			unregisterReceiver(myBatteryReceiver);
			myBatteryReceiver = null;
		}
	}

	private long delayTime = 1 * 60 * 1000L;
	/**
	 * 2 × 60 × 1000 = 120000 ms of no touch, after login, before the game guide is requested.
	 */
	private long gameGuidedelayTime = 2 * 60 * 1000;
	private Handler lightHandler;
	/**
	 * Package-private field, read only by dispatchTouchEvent in the code here.
	 */
	float currentLight;
	private float maxLight;

	@SuppressWarnings("unused")
	private float GetLightness() {
		return this.getWindow().getAttributes().screenBrightness;
	}

	private void SetLightness(int lightness) {
	}

	Runnable sleepWindowTask = new Runnable() {
		@Override
		public void run() {
			SetLightness(1);
		}
	};

	/**
	 * Posted on the main looper by startSleepTask; when it fires it asks Unity to show the guide.
	 */
	Runnable showGameGuideTask = new Runnable() {
		@Override
		public void run() {
			GameUtil.sendMessageToUnity3D("HandleSendGameGuide", null);
		}
	};

	/**
	 * A restartable idle timer: each call removes the pending guide task and posts it again, so
	 * every touch or resume pushes the guide another 120000 ms out.
	 */
	private void startSleepTask() {
		if (this.isLoginSuc) {
			SetLightness((int) this.maxLight);
			stopSleepTask();
			lightHandler.postDelayed(this.showGameGuideTask, gameGuidedelayTime);
		}
	}

	private void stopSleepTask() {
		// Called from onPause so the guide cannot fire while the activity is in the background.
		lightHandler.removeCallbacks(this.showGameGuideTask);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every lifecycle override below calls super and then forwards to SDKHelper.
		SDKHelper.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SDKHelper.onStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The battery receiver is unregistered before the SDK is torn down.
		unregisterBatteryReceiver();
		SDKHelper.onDestroy(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		SDKHelper.onResume(this);
		// Restarts the guide timer cancelled in onPause; it does nothing until login has
		// succeeded.
		startSleepTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		SDKHelper.onPause(this);
		stopSleepTask();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		SDKHelper.onRestart(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKHelper.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		SDKHelper.onActivityResult(this, requestCode, resultCode, data);
		// Both the SDK and the photo manager receive every result; no request-code filtering is
		// done here. Photo and camera picks opened by openPhotoAlbum and openCamera return through
		// this call.
		PhotoManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SDKHelper.onConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SDKHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		SDKHelper.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SDKHelper.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		SDKHelper.onWindowAttributesChanged(params);
	}

	@SuppressLint({ "NewApi", "Override" })
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results go only to the SDK helper.
		SDKHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * 初始化SDK
	 */
	public void initSDK() {
		// Init status reaches Unity through HandleSendRequestAfterSDKInit: "1" for real success,
		// "2" for a success flagged not real, and "0" for failure.
		SDKHelper.init(this, new SDKInitCallback() {
			@Override
			public void onInitSuccess(boolean realSuccess) {
				// Success is acted on only once, so a repeated success callback neither
				// re-notifies Unity nor replays login.
				if (isSDKInitSuc != 1) {
					Bundle b = new Bundle();
					b.putString("status", realSuccess ? "1" : "2");
					GameUtil.sendMessageToUnity3D("HandleSendRequestAfterSDKInit", b);

					isSDKInitSuc = 1;

					// 如果已经调用过登录，则调用登录方法
					if (isCallLogin) {
						// Replays a login requested before init finished, using the latest saved
						// custom parameter.
						login(loginCustomParam);
					}
				}
			}

			@Override
			public void onInitFailed(String msg) {
				// Marks failure so that the next login() call starts init again instead of showing
				// the login view.
				isSDKInitSuc = -1;

				GameTips.show(msg);

				Bundle b = new Bundle();
				b.putString("status", "0");
				GameUtil.sendMessageToUnity3D("HandleSendRequestAfterSDKInit", b);
			}
		});
	}

	/**
	 * 登录
	 * 
	 * @param customParam
	 *            自定义参数
	 */
	public void login(final String customParam) {
		// 保存loginCustomParam
		this.loginCustomParam = customParam;
		// With init done (1), the login view is shown on the UI thread. After a failure (-1), init
		// is rerun and its callback replays the login, because isCallLogin is set below. With init
		// still pending (0), nothing happens now and the callback replays the login later.
		GameLog.logInfo("+++ MainGameActivity.login; isSDKInitSuc = " + isSDKInitSuc);

		// 如果SDK初始化完成
		if (this.isSDKInitSuc == 1) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Debounce: a second request within 1000 ms, before allowCallLogin runs, is
					// ignored.
					if (isShowSdkLoginView == false) {
						isShowSdkLoginView = true;
						// 1秒后允许再次调用登录
						lightHandler.postDelayed(allowCallLogin, 1000);
						SDKHelper.login(MainGameActivity.mainActivity, loginCustomParam, new SDKLoginCallback() {
							@Override
							public void onLoginResult(Bundle bundle) {
								// Only the exact string "true" marks the login as successful; the
								// bundle goes to Unity whatever the result.
								if (bundle.getString("result").equals("true")) {
									isLoginSuc = true;
								}

								GameUtil.sendMessageToUnity3D("HandleSdkLogin", bundle);
							}

							@Override
							public void onShowView(String viewName) {
								// Sent to the same handler as the login result but carrying only
								// viewName, so Unity tells the two apart by their keys.
								Bundle bundle = new Bundle();
								bundle.putString("viewName", viewName);
								GameUtil.sendMessageToUnity3D("HandleSdkLogin", bundle);
							}
						});
					}
				}
			});

		} else if (this.isSDKInitSuc == -1) {
			// 重新初始化SDK
			this.initSDK();
		}

		this.isCallLogin = true;
	}

	Runnable allowCallLogin = new Runnable() {
		@Override
		public void run() {
			// Runs on the main looper through lightHandler, 1000 ms after a login view request.
			isShowSdkLoginView = false;
		}
	};

	/**
	 * 提交角色数据
	 * 
	 * @param roleContent
	 *            提交角色数据包括:
	 *            event_type的取值包括:createRole,enterServer,levelUp,exitServer
	 *            "{\"event_type\":\"enterServer\",\"server_id\":\"1\",\"server_name\":\"HUMMINGBIRD\",\"role_id\":\"123456\",\"role_name\":\"Player\",\"role_level\":\"123\",\"role_isfirst\":\"1\",\"role_vip\":\"123\",\"role_power\":\"123\",\"role_balance\":\"123\",\"createRole_time\":\"123\",\"create_time\":\"123\"}"
	 */
	public void submitRoleData(final String roleContent) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The JSON string is turned into a Bundle on the UI thread just before it is
				// handed to the SDK.
				Bundle b = GameUtil.parseJsonString2Bundle(roleContent);
				SDKHelper.submitRoleData(MainGameActivity.mainActivity, b);
			}
		});
	}

	/**
	 * 支付
	 * 
	 * @param payContent
	 *            支付数据包括:
	 *            server_id,server_name,role_id,role_name,balance,role_level,vip_level
	 *            ,order_id,notifyurl,amount,currency,productcode,productname,
	 *            productdesc
	 *            "{\"server_id\":\"1\",\"server_name\":\"HUMMINGBIRD\",\"role_id\":\"123456\",\"role_name\":\"Player\",\"balance\":\"123\",\"role_level\":\"123\",\"vip_level\":\"156\",\"order_id\":\"123456-23421\",\"notifyurl\":\"\",\"amount\":\"6\",\"currency\":\"USD\",\"productcode\":\"gem6\",\"productname\":\"Gem 6\",\"productdesc\":\"Gem 6\"}"
	 */
	public void pay(final String payContent) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same JSON-to-Bundle path as submitRoleData, using the order fields described
				// above.
				Bundle b = GameUtil.parseJsonString2Bundle(payContent);
				SDKHelper.pay(MainGameActivity.mainActivity, b);
			}
		});
	}

	/**
	 * 是否有渠道中心
	 * 
	 * @return 是否有渠道中心
	 */
	public boolean hasChannelCenter() {
		// Unlike most bridge methods, this runs on the caller's thread and returns the SDK answer
		// directly.
		return SDKHelper.hasChannelCenter();
	}

	/**
	 * 打开渠道中心
	 */
	public void openChannelCenter() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKHelper.openChannelCenter(MainGameActivity.mainActivity);
			}
		});
	}

	/**
	 * 调用SDK其他操作
	 * 
	 * @param content
	 *            操作内容
	 */
	public void callSdkEvent(final String content) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle b = GameUtil.parseJsonString2Bundle(content);
				SDKHelper.callSdkEvent(MainGameActivity.mainActivity, b);
			}
		});
	}

	/**
	 * 切换账号
	 */
	public void switchAccount() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SDKHelper.switchAccount(MainGameActivity.mainActivity, new SDKAccountCallback() {

					@Override
					public void onLogoutSuccess() {
						// A completed account switch goes to Unity as HandleSdkSwitchAccount, not
						// as HandleSdkLogout.
						GameUtil.sendMessageToUnity3D("HandleSdkSwitchAccount", null);
					}
				});
			}
		});
	}

	/**
	 * 执行退出操作，包括显示退出界面和执行退出操作
	 */
	public void showExitDialog() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The SDK chooses the path: onShowGameExitTips shows this activity's own confirm
				// dialog, while onExitApplication reports the exit at once. Both end in
				// HandleExitApp to Unity rather than closing the activity here.
				SDKHelper.showExitDialog(MainGameActivity.mainActivity, new SDKExitCallback() {

					@Override
					public void onShowGameExitTips() {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainGameActivity.mainActivity);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(GameUtil.getText("ol_tishi"));
						builder.setMessage(GameUtil.getText("ol_exitgame"));
						builder.setPositiveButton(GameUtil.getText("ol_ok"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GameUtil.sendMessageToUnity3D("HandleExitApp", null);
							}
						});
						builder.setNegativeButton(GameUtil.getText("ol_cancel"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel only closes the dialog; Unity is not told.
								dialog.dismiss();
							}
						});
						builder.show();
					}

					@Override
					public void onExitApplication() {
						GameUtil.sendMessageToUnity3D("HandleExitApp", null);
					}
				});
			}
		});
	}

	// ============== 设备信息 start ===================//

	/**
	 * 获取应用的版本号
	 */
	public int getAppVersionCode() {
		// The device getters below delegate to DeviceUtil; sendAppActiveRequest calls them to fill
		// the report map.
		return DeviceUtil.getAppVersionCode(this);
	}

	/**
	 * 获取应用的版本名
	 */
	public String getAppVersionName() {
		return DeviceUtil.getAppVersionName(this);
	}

	/**
	 * 获取本机的IP地址
	 */
	public String getLocalIpAddress() {
		return DeviceUtil.getLocalIpAddress();
	}

	/**
	 * 获取MAC地址
	 */
	public String getDeviceMacAddress() {
		return DeviceUtil.getDeviceMacAddress(this);
	}

	/**
	 * 获取设备的网络类型
	 */
	public String getDeviceNetworkType() {
		return DeviceUtil.getDeviceNetworkType(this);
	}

	/**
	 * 返回设备生产厂商
	 */
	public String getDeviceManufacturer() {
		return DeviceUtil.getDeviceManufacturer();
	}

	/**
	 * 获取设备型号
	 */
	public String getDeviceModel() {
		return DeviceUtil.getDeviceModel();
	}

	/**
	 * 获取运营商信息
	 */
	public String getProvidersName() {
		return DeviceUtil.getProvidersName(this);
	}

	/**
	 * 获取设备IMEI
	 */
	public String getIMEI() {
		return DeviceUtil.getIMEI(this);
	}

	/**
	 * 获取Sim卡序列号
	 */
	public String getSimSerialNumber() {
		return DeviceUtil.getSimSerialNumber(this);
	}

	/**
	 * 获取AndriodId
	 */
	public String getAndroidID() {
		return DeviceUtil.getAndroidID(this);
	}

	/**
	 * 获取设备屏幕尺寸
	 */
	public String getScreenSize() {
		return DeviceUtil.getScreenSize(this);
	}

	/**
	 * 获取设备系统版本
	 */
	public String getDeviceSystemVersion() {
		return DeviceUtil.getDeviceSystemVersion();
	}

	/**
	 * 获取设备总内存大小
	 */
	public String getDeviceTotalMemorySize() {
		return DeviceUtil.getTotalMemorySize(this);
	}

	/**
	 * 获取设备可用内存大小
	 */
	public String getDeviceAvailableMemorySize() {
		return DeviceUtil.getAvailableMemory(this);
	}

	/**
	 * 获取UUID
	 */
	public String getUUID() {
		return DeviceUtil.getUUID(this);
	}

	/**
	 * 获取设备内部存储最大空间
	 */
	public String getTotalInternalBlockSize() {
		// Raw byte counts are formatted by DeviceUtil.formatFileSize, so the report gets text, not
		// numbers.
		return DeviceUtil.formatFileSize(DeviceUtil.getTotalInternalBlockSize());
	}

	public String getAvailableInternalBlockSize() {
		return DeviceUtil.formatFileSize(DeviceUtil.getAvailableInternalBlockSize());
	}

	public String isExistSDCard() {
		// Returned as "1" or "0" because every value in the report map is a string.
		return DeviceUtil.isSdcardExist() ? "1" : "0";
	}

	public String getTotalSDCardBlockSize() {
		return DeviceUtil.formatFileSize(DeviceUtil.sdCardTotal());
	}

	public String getAvailableSDCardBlockSize() {
		return DeviceUtil.formatFileSize(DeviceUtil.sdCardFree());
	}

	public String getChannelId() {
		String channelId = GameUtil.getManifestMeta(this, "POOLSDK_CHANNEL_ID");
		// A missing manifest entry becomes "errorChannelId", so the report never carries a null
		// channel.
		if (channelId == null) {
			channelId = "errorChannelId";
		}

		return channelId;
	}

	/**
	 * 解压zip文件
	 * 
	 * @param zipFile
	 *            zip文件
	 * @param location
	 *            解压位置
	 */
	public void extractFile(final String zipFile, final String location) {
		// 查询SD卡当前是否有剩余空间
		long maxSize = 102400000L;
		// Needs more than 102400000 bytes free on the SD card; for example, exactly 102400000 free
		// fails the check. On failure the space dialog is shown and its OK button ends the
		// process.
		long freeSize = DeviceUtil.sdCardFree();
		if (maxSize >= freeSize) {
			System.out.println("===== 剩余空间大小不足");
			showAndroidSpaceTips("sd_notEnoughSpace", "");
			return;
		}

		// Unzipping runs on a new thread; HandleUnzipResult gets "0" on success or the IOException
		// text on failure, sent from that thread.
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DeviceUtil.unzip(zipFile, location);
					Bundle b = new Bundle();
					b.putString("result", "0");
					GameUtil.sendMessageToUnity3D("HandleUnzipResult", b);
				} catch (IOException e) {
					e.printStackTrace();
					Bundle b = new Bundle();
					b.putString("result", e.toString());
					GameUtil.sendMessageToUnity3D("HandleUnzipResult", b);
				}
			}
		});

		thread.start();
	}

	/**
	 * 检测是否连接网络
	 * 
	 * @param isShowTips
	 *            没连接网络时，是否显示提示语
	 */
	public boolean isNetworkConnected(boolean isShowTips) {

		// The result is returned right away; the dialog for a missing network is posted to the UI
		// thread and shown afterwards.
		boolean isConnected = DeviceUtil.isNetworkConnected(this);

		if (!isConnected && isShowTips) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainGameActivity.mainActivity);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(GameUtil.getText("ol_tishi"));
					builder.setMessage(GameUtil.getText("sb_nonetwork"));
					builder.setPositiveButton(GameUtil.getText("sb_gotosettings"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the network settings, then finishes and exits, so the
									// game restarts from scratch once the user returns.
									DeviceUtil.gotoDeviceNetworkSetting(MainGameActivity.mainActivity);
									MainGameActivity.this.finish();
									System.exit(0);
								}
							});
					builder.setNegativeButton(GameUtil.getText("ol_cancel"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainGameActivity.this.finish();
							System.exit(0);
						}
					});
					// Not cancelable, so the back key cannot dismiss it; either button ends the
					// process.
					builder.setCancelable(false);
					builder.show();
				}
			});
		}

		return isConnected;
	}

	// ============== 设备信息 end ===================//

	//============== webView调用 ===================//
	/**
	 * 打开webView
	 * @param url 地址
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 */
	public void openWebView(String url, int left, int top, int right, int bottom) {
		// Coordinates are passed on in left, top, right, bottom order.
		WebViewPlugin.openWebView(url, left, top, right, bottom);
	}

	/**
	 * 关闭webView
	 */
	public void closeWebView() {
		WebViewPlugin.closeWebView();
	}

	/**
	 * 更新安装包
	 * 
	 * @param apkUrl
	 *            下载地址
	 */
	public void updateApk(final String apkUrl, final boolean isGooglePlay) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For store builds, apkUrl is not used: the store app's market: link is tried
				// first, and if no activity handles it, the store web page opens instead.
				if (isGooglePlay) {
					final String appPackageName = getPackageName();
					try {
						// 先尝试调用google play去更新，如果调用失败，尝试跳转到网页商店
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				} else {
					// Other builds download apkUrl through DownLoadThread under the file name
					// "seabattle.apk".
					new DownLoadThread(MainGameActivity.mainActivity, apkUrl, "seabattle.apk").start();
				}
			}
		});
	}

	/**
	 * 显示安卓设备弹框提示
	 * 
	 * @param content
	 *            提示语
	 */
	public void showAndroidTips(final String title, final String content) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainGameActivity.mainActivity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);

				// An empty title falls back to the localized default title.
				builder.setTitle(title.length() > 0 ? title : GameUtil.getText("ol_tishi"));
				builder.setMessage(content);
				builder.setPositiveButton(GameUtil.getText("ol_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Bundle b = new Bundle();
						b.putString("result", "1");
						// Unity's HandleClickDeviceTips gets "1" for OK and "0" for cancel.
						GameUtil.sendMessageToUnity3D("HandleClickDeviceTips", b);
					}
				});
				builder.setNegativeButton(GameUtil.getText("ol_cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Bundle b = new Bundle();
						b.putString("result", "0");
						GameUtil.sendMessageToUnity3D("HandleClickDeviceTips", b);
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	/**
	 * 显示安卓设备的空间提示，确认后退出游戏
	 * 
	 * @param stringId
	 *            提示语的文本id
	 * @param param
	 *            填入提示语的参数
	 */
	public void showAndroidSpaceTips(final String stringId, final String param) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainGameActivity.mainActivity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(GameUtil.getText("ol_tishi"));
				// The localized text is used as a format string and param fills it; extractFile
				// passes "" as param.
				builder.setMessage(String.format(GameUtil.getText(stringId), param));
				builder.setPositiveButton(GameUtil.getText("ol_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK is the only button and the dialog cannot be cancelled, so this
						// message always ends the process.
						MainGameActivity.this.finish();
						System.exit(0);
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	// ============= 信鸽推送 start =============//
	/**
	 * 初始化信鸽推送相关信息
	 */
	public void initXgPush() {
		XGPushHelper.initXgPush(this);
	}

	/**
	 * 获取信鸽推送的唯一码
	 * 
	 * @return 返回推送的唯一码
	 */
	public String getPushToken() {
		String pushToken = XGPushHelper.getPushToken();
		// The token is logged before it is returned to the caller.
		GameLog.logInfo("++++@@@pushToken:" + pushToken);

		return pushToken;
	}

	/**
	 * 获取信鸽推送的accessId
	 * 
	 * @return 信鸽推送的accessId
	 */
	public String getAccessId() {
		return XGPushHelper.getAccessId();
	}

	// ============= 信鸽推送 end =============//

	/**
	 * 获取存放在本地的信息
	 * 
	 */
	public String getLocalFileInfo() {
		// Both local-info helpers pass the static mainActivity, not this, as the context.
		return DeviceUtil.getLocalFileInfo(this.mainActivity);
	}

	/**
	 * 设置本地信息内容
	 * 
	 * @param key
	 * @param value
	 */
	public void setLocalFileInfo(String key, String value) {
		DeviceUtil.setLocalFileInfo(this.mainActivity, key, value);
	}

	/**
	 * 获取session。当isReGenerate为true时，重新生成一个session值；否则，返回已存储的session数据
	 */
	public String getSessionId(boolean isReGenerate) {
		// With true, the next id is formatted as prefix_n; for example, prefix "u_5" yields
		// "u_5_0" and then "u_5_1". With false, the stored id is returned unchanged. Before
		// sendAppActiveRequest sets the prefix, the formatted prefix is "null".
		if (isReGenerate) {
			appSessionId = String.format(Locale.US, "%s_%d", appSessionPrefix, sessionIdNum++);
			GameLog.logInfo("生成新的sessionId = " + appSessionId);
		}

		return appSessionId;
	}

	/**
	 * 注册电量变化接受数据
	 */
	public void registerBatteryReceiver() {
		// Unregistering first keeps a repeated call from leaving an earlier receiver registered.
		this.unregisterBatteryReceiver();

		myBatteryReceiver = new BatteryReceiver();
		registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * 启动等待界面
	 * 
	 */
	public void startWaiting() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 先关闭已显示的等待界面
				stopWaiting();
				mAutoLoginWaitingDlg = CustomProgressDialog.createLoadingDialog(mainActivity, "使劲加载中...");
				mAutoLoginWaitingDlg.show();
			}
		});
	}

	/**
	 * 关闭等待界面
	 * 
	 */
	public void stopWaiting() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dismisses only a dialog that is showing; the field keeps its reference, so
				// repeated calls do nothing.
				if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing())
					mAutoLoginWaitingDlg.dismiss();
			}
		});
	}

	/**
	 * 退出程序
	 */
	public void exitApp() {
		this.finish();
		// finish() is followed at once by System.exit(0), which ends the whole process.
		System.exit(0);
	}

	public void doFacebookShare(final String jsonData) {
		GameLog.logInfo("Java @@@@@ doFacebookShare + jsonData:" + jsonData);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Share payloads are logged and then turned from JSON into a Bundle on the UI
				// thread, the same as pay.
				Bundle b = GameUtil.parseJsonString2Bundle(jsonData);
				SDKHelper.doFacebookShare(MainGameActivity.mainActivity, b);
			}
		});
	}

	public void doVKShare(final String jsonData) {
		GameLog.logInfo("Java @@@@@ doVFKShare + jsonData:" + jsonData);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle b = GameUtil.parseJsonString2Bundle(jsonData);
				SDKHelper.doVKShare(MainGameActivity.mainActivity, b);
			}
		});
	}

	public void JumpToStore() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// These no-argument wrappers only hop to the UI thread; GetChannelType and
				// GetNickName return void, so no value comes back to the caller here.
				SDKHelper.JumpToStore();
			}
		});
	}

	public void GetChannelType() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKHelper.GetChannelType();
			}
		});
	}

	public void GetNickName() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKHelper.GetNickName();
			}
		});
	}

	public void OpenSheQuUrl() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKHelper.OpenSheQuUrl();
			}
		});
	}

	public void VKInvite() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKHelper.VKInvite();
			}
		});
	}

	public void VKFriends() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKHelper.VKFriends();
			}
		});
	}

	public static void initialize() {
		// Reads the static mainActivity, so this must run after onCreate has assigned it.
		httpDnsService = HttpDns.getService(mainActivity, accountID);
	}

	/*
	 * 异步解析域名，解析成功时将URL中的域名替换为解析得到的IP
	 */

	public String getTargetUrlAsync(String url) {
		URL u = null;
		String ip = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}
		// 解析获得ip，若结果不为空，则为ip地址，否则返回值依然为原URL
		ip = httpDnsService.getIpByHostAsync(u.getHost());
		if (ip != null && ip.length() != 0) {
			url = url.replaceFirst(u.getHost(), ip);
		}

		return url;
	}

	/** 开始录制 */
	public void startRecording() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Recording start and stop, playback and translation all run on the UI thread
				// through the AudioManager singleton.
				AudioManager.getInstance().startRecordAudio();
			}
		});
	}

	/** 结束录制 */
	public void finishRecording() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().stopRecordAudio();
			}
		});
	}

	/**
	 * 播放音频
	 * 
	 * @param audioFile
	 *            音频地址加名称(如: /sdcard/..../abc.mp3)
	 */
	public void playAudio(final String audioFile) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().playAudio(audioFile);
			}
		});
	}

	/**
	 * 停止播放音频
	 * 
	 */
	public void stopAudio() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().stopPlayAudio();
			}
		});
	}

	/**
	 * 翻译音频
	 * 
	 * @param audioFile
	 *            音频地址加名称(如: /sdcard/..../abc.mp3)
	 */
	public void translateAudio(final String audioFile) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().translateAudio(audioFile);
			}
		});
	}

	/**
	 * 获取音频时长并发送给Unity
	 * 
	 * @param audioFile
	 */
	public void getAudioDuration(final String audioFile) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The duration int is sent to Unity as a string under "duration" in
				// HandleGetAudioDuration.
				int duration = AudioManager.getInstance().getAudioDuration(audioFile);
				Bundle b = new Bundle();
				b.putString("duration", String.valueOf(duration));
				GameUtil.sendMessageToUnity3D("HandleGetAudioDuration", b);
			}
		});
	}

	/**
	 * 获取录音后保存的文件路径
	 */
	public String getAudioSavePath() {
		// Runs on the caller's thread and returns the path directly.
		return AudioManager.getInstance().getAudioSavePath();
	}

	public void openPhotoAlbum() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The picked image comes back through onActivityResult, which forwards every
				// result to PhotoManager.
				PhotoManager.getInstance().openPhotoAlbum();
			}
		});
	}

	public void openCamera() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PhotoManager.getInstance().openCamera();
			}
		});
	}
}
