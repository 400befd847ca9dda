/*
 * Runs an SDK login screen: it wires the screen's controls, replays a stored login on its own, and
 * performs account, quick and third-party (Facebook, VK) logins against a signed HTTP API.
 * init3views loads saved preferences into the fields cmd, pid, puid, ptoken, name, pwd and sname
 * and then calls BtnLogin, which picks a request by the stored "login" value. Clicks pass through
 * onClick, which settles the overlay-window preference before btnEvent dispatches by view id.
 * Third-party logins go from thirdLogin to HttpThirdParty and, unless the server returns IsUpdate
 * "1", on to HttpToUpdate and then HttpBindByThird. The instance fields are shared state between
 * these asynchronous callbacks, so each step reads values that an earlier step stored.
 */
package com.jaldedex.jlsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.CustomDialog;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.NetworkUtils;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.jlsdk.view.ShowProgressDialog;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.RequestParams;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;
import com.jaldedex.xutils.http.client.entity.FileUploadEntity;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

public class JLMainActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Set in onCreate to the most recently created instance; HttpLogin finishes it as well as the
	 * current activity, so a login also closes that latest instance.
	 */
	public static JLMainActivity sInstance;
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10086;
	/**
	 * Permission scope names passed to VKClient.login when the VK control is clicked.
	 */
	private static final String[] sMyScope = {"friends", "wall", "photos", "nohttps", "messages", "docs", "groups"};
	/**
	 * Identifier used when no device id is available: a random UUID that is also persisted under
	 * the "uuid" preference.
	 */
	private String uuid;
	// user对象
	private UserInfo userInfo = new UserInfo();
	// 懸浮窗對象
	FxService fx = new FxService(this);
	/**
	 * File name inside the pchCache folder on external storage; HttpImage uploads the file at that
	 * path.
	 */
	private String HEADIMAGE = "HeadImage.jpg";
	public Boolean ok = false;
	private String sname="";
	/**
	 * View id of the last clicked control. It is a field because the overlay dialog buttons and
	 * onActivityResult call btnEvent after onClick has already returned, and they replay the click
	 * from this value.
	 */
	private int vid;
	final int PERMISSION_REQUEST_CALL = 10001;
	private String spuid;
	/**
	 * Avatar URL from the third-party provider, set in thirdLogin; when it is non-empty,
	 * HttpToUpdate puts it in place of the ImageUrl the server returns.
	 */
	private String simage;
	/**
	 * Category passed to Constant.HttpEvent for screen initialization, every click in btnEvent and
	 * the quick-login success event.
	 */
	private String eventName="首页登录";
	
	/* 
	 * 	懸浮框
	 * 	第三方登录
	 *  快速登录
	 * 	用户登录
	 * 	用户协议
	 * */ 
	
	private Button btn_thirdparty_logins,btn_quick_logon;					//第三方登陆  Or 快速登录
	private TextView tv_thirdparty_register,tv_thirdparty_agreement;		//第三方注册 Or 用户协议
	/**
	 * Login state shared between callbacks: init3views fills these from preferences, thirdLogin
	 * overwrites cmd, pid, puid and ptoken, and BtnLogin and the request methods read them.
	 * Several request methods take parameters with the same names, and inside those methods the
	 * parameters shadow the fields.
	 */
	String cmd,pid,puid,ptoken,login,name,pwd;
	private RelativeLayout rlt_thirdparty_facebook,rlt_thirdparty_vk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    // The no-title feature must be requested before setContentView, or Android throws; the
		    // fullscreen flag hides the status bar.
		    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		sInstance = this;
		setContentView(R.layout.fff2);
		// Reports that the screen was built, using eventName as the category.
		Constant.HttpEvent(eventName,"界面初始化完成");
		// Binds the controls and, if a login type was stored earlier, starts that login straight
		// away through BtnLogin.
		init3views();
		
		

	}
//---------------------------------动态申请用户使用窗口权限-----------------------------------------------------
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.M)
	private void requestAlertWindowPermission() {
		// Opens the system screen where the user can let this package draw over other apps. The
		// outcome comes back in onActivityResult under OVERLAY_PERMISSION_REQ_CODE.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
	}
//-----------------------------------------------------
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,  int[] grantResults) {
		// Passes the result to PermissionGen, which calls the method annotated with
		// @PermissionSuccess or @PermissionFail for the same request code, here 100 as requested
		// in getIMEI.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
//-------------------------------------统一申请权限设置-----------------------------------------------
	@PermissionSuccess(requestCode = 100)
	public void onPhoneStateGranted(){
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Permission granted: the telephony device id becomes both Constant.Idstr and the
		// persisted "uuid" preference, so getIMEI reuses it on later starts without asking again.
		Constant.Idstr=TelephonyMgr.getDeviceId();
		SPUtils.put(this, "uuid", TelephonyMgr.getDeviceId());
		// init3views rebinds the listeners and runs BtnLogin again, so a stored login is attempted
		// once the identifier is known.
		init3views();
	}
	@PermissionFail(requestCode = 100)
	public void onPhoneStateDenied(){
		// Permission denied: a random UUID becomes the identifier and is persisted under "uuid",
		// so getIMEI finds it next time and skips the request.
		uuid=UUID.randomUUID().toString();
		SPUtils.put(this, "uuid", uuid);
		Constant.Idstr=uuid;
		init3views();
	}
	/**
	 * Writes content to an app-private file. MODE_PRIVATE replaces any existing contents instead
	 * of appending, and the bytes use the platform default charset. Errors are printed and
	 * swallowed, and the finally block closes the stream whether or not the write succeeded.
	 */
	public void save(String filename,String content){
		FileOutputStream outputStream=null;
		try{
			outputStream=openFileOutput(filename, JLMainActivity.MODE_PRIVATE);
			outputStream.write(content.getBytes());
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(outputStream!=null){
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Reads a whole private file into memory and decodes it with the default charset; the text is
	 * not returned, only passed to S.out. A missing file lands in the FileNotFoundException branch
	 * and nothing is read.
	 */
	public void read(String filename){
		FileInputStream inputStream=null;
		try{
			inputStream=openFileInput(filename);
			byte[] buffer=new byte[1024];
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			int len;
			// read returns -1 only at end of file, and each pass copies just the len bytes it got.
			// For example, a 2500-byte file takes three passes of 1024, 1024 and 452 bytes.
			while((len=inputStream.read(buffer))!=-1){
				baos.write(buffer, 0, len);
			}
			String content=new String(baos.toByteArray());
			S.out("获取保存的数据"+content);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
//	-----------------------------初始化控件------------------------------------
	private void init3views() {
		// Looks up the controls in the fff2 layout set in onCreate; all six get this activity as
		// their click listener, and onClick tells them apart by id.
		btn_thirdparty_logins = (Button) findViewById(R.id.btn_thirdparty_logins);
		btn_quick_logon = (Button) findViewById(R.id.btn_fff_logon);
		tv_thirdparty_register = (TextView) findViewById(R.id.tv_thirdparty_register);
		tv_thirdparty_agreement = (TextView) findViewById(R.id.tv_thirdparty_agreement);
		rlt_thirdparty_vk=(RelativeLayout) findViewById(R.id.rlt_thirdparty_vk);
		rlt_thirdparty_facebook=(RelativeLayout) findViewById(R.id.rlt_thirdparty_facebook);
		
		rlt_thirdparty_vk.setOnClickListener(this);
		rlt_thirdparty_facebook.setOnClickListener(this);
		tv_thirdparty_agreement.setOnClickListener(this);
		btn_quick_logon.setOnClickListener(this);
		btn_thirdparty_logins.setOnClickListener(this);
		tv_thirdparty_register.setOnClickListener(this);
		// A stored "login" value comes from an earlier successful login. The buttons are
		// relabelled for continuing or changing account, and each saved value is loaded only if
		// its key exists, so an absent key leaves the field at its previous value.
		if(SPUtils.getAll(this).get("login")!=null){
			btn_quick_logon.setText(R.string.BUTTON_LOGIN_CONTINUE);
			btn_thirdparty_logins.setText(R.string.BUTTON_LOGIN_CHANGE_ACCOUNT);
			login=SPUtils.getAll(this).get("login").toString();
			if(SPUtils.getAll(this).get("name")!=null){
				name=SPUtils.getAll(this).get("name").toString();
			}
			if(SPUtils.getAll(this).get("pwd")!=null){
				pwd=SPUtils.getAll(this).get("pwd").toString();
			}
			if(SPUtils.getAll(this).get("cmd")!=null){
				cmd=SPUtils.getAll(this).get("cmd").toString();
			}
			if(SPUtils.getAll(this).get("pid")!=null){
				pid=SPUtils.getAll(this).get("pid").toString();
			}
			if(SPUtils.getAll(this).get("puid")!=null){
				puid=SPUtils.getAll(this).get("puid").toString();
			}
			if(SPUtils.getAll(this).get("ptoken")!=null){
				ptoken=SPUtils.getAll(this).get("ptoken").toString();
			}
			if(SPUtils.getAll(this).get("sname")!=null){
				// sname is written to preferences by HttpThirdParty, so a replayed third-party
				// login keeps the provider's display name for HttpToUpdate.
				sname=SPUtils.getAll(this).get("sname").toString();
			}
		}
		// Starts the automatic login for the stored type; when no "login" is stored, BtnLogin does
		// nothing.
		BtnLogin();
		
	}
	
//	--------------------------------------------------------------------------------
	private static final int OVERLAY_PERMISSION_REQ_CODE = 10087; // 悬浮窗权限请求的标识
	
	@Override
	public void onClick(View v) {
		// Saved before any dialog appears, so the deferred paths know which control was pressed.
		vid = v.getId();
//	用于判断用户是否开启窗口
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				if (Settings.canDrawOverlays(this)) {
					SPUtils.put(this, "window", "on");
					btnEvent(vid);
				}else{
					if(SPUtils.contains(this, "window")){
						// Only "on" and "off" lead to btnEvent; any other stored value makes the
						// click do nothing.
						switch(SPUtils.getAll(this).get("window").toString()){
						case "on":
							btnEvent(vid);
							break;
						case "off":
							btnEvent(vid);
							break;
						}
					}else{
						CustomDialog.Builder builder = new CustomDialog.Builder(this); 
						builder.setMessage(getString(R.string.OPEN_WINDOW)); 
						builder.setTitle(getString(R.string.PROMPT)); 
						builder.setPositiveButton(getString(R.string.OK), new android.content.DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								try{
									// If the settings screen cannot be opened, the choice is saved
									// as "off" and the click proceeds at once; otherwise btnEvent
									// runs later from onActivityResult.
									requestAlertWindowPermission();
								
								}catch(Exception e){
									SPUtils.put(JLMainActivity.this, "window", "off");
									btnEvent(vid);
								}
								dialog.dismiss(); 
							}
						}); 
						builder.setNegativeButton(getString(R.string.IGNORE),new android.content.DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								// Ignoring saves "off", so later clicks skip this dialog and go
								// straight to btnEvent.
								SPUtils.put(JLMainActivity.this, "window", "off");
								btnEvent(vid);
								dialog.dismiss(); 
							} 
						}); 
						builder.create().show();
					}
				}
			}else{
				// Before API 23 the overlay permission needs no runtime approval, so it is
				// recorded as "on".
				SPUtils.put(this, "window", "on");
				btnEvent(vid);
				
			}

	}
	
//	快速登录
	public void quick(){
		// Shows a progress dialog that HttpFastLogin's callbacks close; without a network
		// connection a toast is shown instead and no request is made.
		if (NetworkUtils.isNetworkAvailable(this)) {
			ShowProgressDialog.ShowProgressOn(this, "", getResources().getString(R.string.BEING_LOADED), true, false, null);
			HttpFastLogin();
		} else {
			ShowProgressDialog.ShowProgressOff();
			Toast.makeText(this, R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
		}
		S.out("onActivityResult granted");
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the overlay request is handled here. The decision is read from
		// Settings.canDrawOverlays rather than resultCode, and btnEvent replays the click stored
		// in vid.
		if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this)) {
				SPUtils.put(this, "window", "on");
              btnEvent(vid);
			} else {
				SPUtils.put(this, "window", "off");
	            btnEvent(vid);
	            
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
//	----------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}


//	发送到服务器
	public void HttpThirdParty(final String cmd,final  String puid,final String ptoken,final String pid) {
		// Request parameters; MD5.createSign turns the map into the URL that the GET below is sent
		// to.
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.appInfo.getAppId());
		list.put("cmd", cmd);
		list.put("idfa", Constant.Idstr);
		list.put("pid", pid);
		list.put("puid", puid);
		list.put("ptoken", ptoken);
		list.put("duid", Constant.androidId);	
		final String API = MD5.createSign(list);
		S.out("穿过来的是：" + API);
		HttpUtils http = new HttpUtils();
		
		// A cache expiry of 0 keeps a repeated identical login GET from being answered out of the
		// response cache.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The caller's progress dialog is closed before parsing, so it is gone even when a
				// JSONException ends the callback.
				ShowProgressDialog.ShowProgressOff();
				try {
					JSONObject jsonObject = new JSONObject(result);
					S.out("result-----------------" + result);
					String code = jsonObject.getString("Exception");
					int hResult=jsonObject.getInt("HResult");
					// An empty "Exception" field selects the success branch; otherwise its text is
					// shown as a toast and HResult goes into the failure event.
					if (code.equals("")) {
						Constant.HttpEvent("第三方登录"+pid,"成功");
						String data = jsonObject.getString("Content");
						JSONObject ObjData = new JSONObject(data);
						String IsUpdate = ObjData.getString("IsUpdate");
						ObjData.getString("Uid");
						// The binding is persisted before the IsUpdate check, so the next start
						// can replay it through BtnLogin whichever branch runs.
						SPUtils.put(JLMainActivity.this, "login","BindByThird");
						SPUtils.put(JLMainActivity.this, "cmd",cmd);
						SPUtils.put(JLMainActivity.this, "pid", pid);
						SPUtils.put(JLMainActivity.this, "puid", puid);
						SPUtils.put(JLMainActivity.this, "ptoken", ptoken);
						SPUtils.put(JLMainActivity.this, "sname", sname);
						// With IsUpdate "1" the login finishes here; any other value goes to
						// HttpToUpdate, whose success calls HttpBindByThird to finish.
						if (IsUpdate.equals("1")) {
							// Each getString throws JSONException if its key is missing, which
							// jumps to the catch and skips the callback, finish and service start.
							userInfo = new UserInfo();
							userInfo.setBirth(ObjData.getString("Birth"));
							userInfo.setPhone(ObjData.getString("Phone"));
							userInfo.setPartnerToken(ObjData.getString("PartnerToken"));
							userInfo.setEmail(ObjData.getString("Email"));
							userInfo.setPartnerUid(ObjData.getString("PartnerUid"));
							userInfo.setNickName(ObjData.getString("NickName"));
							userInfo.setImageUrl(ObjData.getString("ImageUrl"));
							userInfo.setUserName(ObjData.getString("UserName"));
							userInfo.setToken(ObjData.getString("Token"));
							userInfo.setIsBind(ObjData.getString("IsBind"));
							userInfo.setUid(ObjData.getString("Uid"));
							userInfo.setIsUpdate(ObjData.getString("IsUpdate"));
							userInfo.setSex(ObjData.getString("Sex"));
							userInfo.setPartnerId(ObjData.getString("PartnerId"));
							userInfo.setIsSecure(ObjData.getString("IsSecure"));
							fx.setUserInfo(userInfo);
							SDKManager.getInstance().LoginCallback(jsonObject, ObjData.getString("ImageUrl"));
							JLMainActivity.this.finish();
							Constant.startFxservice(JLMainActivity.this);
						} else {
							HttpToUpdate(puid,pid);
						}
					} else {
						
						
						Toast.makeText(JLMainActivity.this, code,Toast.LENGTH_SHORT).show();
//						第三方登录失败
						Constant.HttpEvent("第三方登录"+pid,"失败"+hResult);
						ShowProgressDialog.ShowProgressOff();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				S.out(msg);
				ShowProgressDialog.ShowProgressOff();
			}

		});

	}
//	绑定第三方登录
	public void HttpBindByThird(final String puid,final String ptoken,final String pid) {
		// Same signed GET as HttpThirdParty but with the fixed command BI.SDKApi.BindByThird. It
		// is reached from HttpToUpdate, and its success branch finishes the login without checking
		// IsUpdate.
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.appInfo.getAppId());
		list.put("cmd", "BI.SDKApi.BindByThird");
		list.put("idfa", Constant.Idstr);
		list.put("pid", pid);
		list.put("puid", puid);
		list.put("ptoken", ptoken);
		list.put("duid", Constant.androidId);	
		final String API = MD5.createSign(list);
		S.out("穿过来的是：" + API);
		HttpUtils http = new HttpUtils();
		
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				ShowProgressDialog.ShowProgressOff();
				try {
					JSONObject jsonObject = new JSONObject(result);
					S.out("result-----------------" + result);
					String code = jsonObject.getString("Exception");
					int hResult=jsonObject.getInt("HResult");
					if (code.equals("")) {
						Constant.HttpEvent("第三方登录"+pid,"成功");
						String data = jsonObject.getString("Content");
						JSONObject ObjData = new JSONObject(data);
						ObjData.getString("IsUpdate");
						ObjData.getString("Uid");
						SPUtils.put(JLMainActivity.this, "login","BindByThird");
						// cmd here is the field, not a parameter, so the value saved is whatever
						// thirdLogin or init3views last set.
						SPUtils.put(JLMainActivity.this, "cmd",cmd);
						SPUtils.put(JLMainActivity.this, "pid", pid);
						SPUtils.put(JLMainActivity.this, "puid", puid);
						SPUtils.put(JLMainActivity.this, "ptoken", ptoken);
							userInfo = new UserInfo();
							userInfo.setBirth(ObjData.getString("Birth"));
							userInfo.setPhone(ObjData.getString("Phone"));
							userInfo.setPartnerToken(ObjData.getString("PartnerToken"));
							userInfo.setEmail(ObjData.getString("Email"));
							userInfo.setPartnerUid(ObjData.getString("PartnerUid"));
							userInfo.setNickName(ObjData.getString("NickName"));
							userInfo.setImageUrl(ObjData.getString("ImageUrl"));
							userInfo.setUserName(ObjData.getString("UserName"));
							userInfo.setToken(ObjData.getString("Token"));
							userInfo.setIsBind(ObjData.getString("IsBind"));
							userInfo.setUid(ObjData.getString("Uid"));
							userInfo.setIsUpdate(ObjData.getString("IsUpdate"));
							userInfo.setSex(ObjData.getString("Sex"));
							userInfo.setPartnerId(ObjData.getString("PartnerId"));
							userInfo.setIsSecure(ObjData.getString("IsSecure"));
							fx.setUserInfo(userInfo);
							SDKManager.getInstance().LoginCallback(jsonObject, ObjData.getString("ImageUrl"));
							JLMainActivity.this.finish();
							Constant.startFxservice(JLMainActivity.this);
					} else {
						Toast.makeText(JLMainActivity.this, code,Toast.LENGTH_SHORT).show();
//						第三方登录失败
						Constant.HttpEvent("第三方登录"+pid,"失败"+hResult);
						ShowProgressDialog.ShowProgressOff();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				S.out(msg);
				ShowProgressDialog.ShowProgressOff();
			}

		});

	}
	
//	用户的基本信息更新
	private void HttpToUpdate(final String puid,final String pid) {
		// Sends a profile update for the third-party account with a fixed birth date and sex value
		// and the display name without spaces, e.g. "Blue Sky" becomes "BlueSky". sname starts as
		// "" and is set only from toString or optString results, so it is never null here.
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.appInfo.getAppId());
		list.put("cmd", "BI.SDKApi.UpdateByThird");
		list.put("idfa", Constant.Idstr);
		list.put("pid", pid);
		list.put("puid", puid);
		list.put("duid", Constant.androidId);
		list.put("birth","1990-01-01");
		list.put("nickname", sname.replace(" ", ""));
		list.put("sex", "1");
		final String API = MD5.createSign(list);
		S.out("第三方数据更新：" + API);
		HttpUtils http = new HttpUtils();
		// As in the other login requests, the cache expiry of 0 makes each update reach the
		// network.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				ShowProgressDialog.ShowProgressOff();
				try {
					JSONObject jsonObject = new JSONObject(result);
					S.out("result-----------------" + result);
					String code = jsonObject.getString("Exception");

					if (code.equals("")) {
						String data = jsonObject.getString("Content");
						JSONObject ObjData = new JSONObject(data);
						userInfo = new UserInfo();
						userInfo.setBirth(ObjData.getString("Birth"));
						userInfo.setPhone(ObjData.getString("Phone"));
						userInfo.setPartnerToken(ObjData.getString("PartnerToken"));
						userInfo.setEmail(ObjData.getString("Email"));
						userInfo.setPartnerUid(ObjData.getString("PartnerUid"));
						userInfo.setNickName(ObjData.getString("NickName"));
						userInfo.setImageUrl(ObjData.getString("ImageUrl"));
						userInfo.setUserName(ObjData.getString("UserName"));
						userInfo.setToken(ObjData.getString("Token"));
						userInfo.setIsBind(ObjData.getString("IsBind"));
						userInfo.setUid(ObjData.getString("Uid"));
						userInfo.setIsUpdate(ObjData.getString("IsUpdate"));
						userInfo.setSex(ObjData.getString("Sex"));
						userInfo.setPartnerId(ObjData.getString("PartnerId"));
						userInfo.setIsSecure(ObjData.getString("IsSecure"));
						// A provider avatar from thirdLogin, when present, overrides the server's
						// ImageUrl before fx receives the profile.
						if(!TextUtils.isEmpty(simage)){
							userInfo.setImageUrl(simage);
						}
						fx.setUserInfo(userInfo);
						// ptoken is read from the field because this method takes no token
						// parameter; the bind request then finishes the activity on success. The
						// floating view is shown before that request has answered.
						HttpBindByThird(puid, ptoken, pid);
						FxService.initFxService().showFloatView(JLMainActivity.this, true);
					} else {
						
						// On failure only the message is shown: no event is reported and the
						// activity stays open.
						Toast.makeText(JLMainActivity.this, code,Toast.LENGTH_SHORT).show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
				// The dialog was already closed in onSuccess, so it is closed here only for the
				// transport-failure path.
				ShowProgressDialog.ShowProgressOff();
			}

		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns false for every key without calling the superclass handler, so this activity
		// handles no key presses itself.
		return false;
	}
	@SuppressLint("NewApi")
	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.NO_WRAP);
	}
	public void saveMyBitmap(Bitmap mBitmap, String bitName)  {
		// The target is the pchCache folder on external storage; if the file cannot be opened, for
		// example because the folder does not exist, the method returns without writing.
		File f = new File(getSDPath()+"/pchCache/" + bitName);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// JPEG at quality 100, the highest setting; the extension in bitName does not change the
		// format that is written.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static Bitmap getBitmap(String path) throws IOException {
		// Blocking download: on the main thread Android throws NetworkOnMainThreadException. The
		// connect timeout is 5000 ms, any status other than 200 returns null, and decodeStream
		// also returns null for data it cannot decode.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return BitmapFactory.decodeStream(conn.getInputStream());
		}
		return null;
	}
	public static String getSDPath() { 
		File sdDir = null;
		// Returns the external storage root when the storage state is MEDIA_MOUNTED.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在 
		if (sdCardExist) { 
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录 
		} 
		return sdDir.toString(); 
	}
	private void HttpImage(final String B64,final String uid,final String puid,final String pid){
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("uid", uid);
		// uid and the Base64 text are used only to build the signed URL; the request body is the
		// image file itself.
		final String API = MD5.ImageSign(list, B64);
		S.out("穿过来的是：" + API);
		RequestParams params = new RequestParams();
		// Uploads the file named by HEADIMAGE from the pchCache folder with the content type
		// "application/x-png".
		FileUploadEntity fileUploadEntity = new FileUploadEntity(new File(getSDPath()+"/pchCache/"+HEADIMAGE),"application/x-png");
		params.setBodyEntity(fileUploadEntity);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, API,params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A successful upload continues into the profile update, which in turn leads to
				// the bind request.
				HttpToUpdate(puid,pid);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				S.out("error"+msg);
			}
		});
	}
	//	用户登录
	
	void HttpLogin(final String name,final String pwd) {
		// Account login; MD5.createSign builds the signed query from these parameters, including
		// the password.
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.appInfo.getAppId());
		list.put("cmd", "BI.SDKApi.Login");
		list.put("idfa", Constant.Idstr);
		list.put("username", name);
		list.put("password", pwd);
		final String API = MD5.createSign(list);
		// 密码放在 POST 正文里，不放进 URL
		RequestParams params = new RequestParams();
		// Only the part after the first '?' is posted as a form body, e.g. "host/api?gid=1&cmd=x"
		// gives "gid=1&cmd=x". With no '?', indexOf returns -1 and the whole string is posted.
		params.setBodyEntity(new StringEntity(API.substring(API.indexOf('?') + 1), ContentType.APPLICATION_FORM_URLENCODED));
		HttpUtils http = new HttpUtils();
		// The request goes to the plain API URL, so the password travels in the POST body rather
		// than in the URL.
		http.send(HttpRequest.HttpMethod.POST, Constant.appInfo.getApiUrl(), params, new RequestCallBack<String>() {
			// Holds HResult for the switch below and for the failure event.
			private int hResult;

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				ShowProgressDialog.ShowProgressOff();
				try {
					JSONObject jsonObject = new JSONObject(result);
					S.out("result-----------------" + result);
					String code = jsonObject.getString("Exception");

					if (code.equals("")) {
						
						
						Constant.HttpEvent("账号登录", "成功");
						String data = jsonObject.getString("Content");
						JSONObject ObjData = new JSONObject(data);
						userInfo = new UserInfo();
						userInfo.setBirth(ObjData.getString("Birth"));
						userInfo.setPhone(ObjData.getString("Phone"));
						userInfo.setPartnerToken(ObjData.getString("PartnerToken"));
						userInfo.setEmail(ObjData.getString("Email"));
						userInfo.setPartnerUid(ObjData.getString("PartnerUid"));
						userInfo.setNickName(ObjData.getString("NickName"));
						userInfo.setImageUrl(ObjData.getString("ImageUrl"));
						userInfo.setUserName(ObjData.getString("UserName"));
						userInfo.setToken(ObjData.getString("Token"));
						userInfo.setIsBind(ObjData.getString("IsBind"));
						userInfo.setUid(ObjData.getString("Uid"));
						userInfo.setIsUpdate(ObjData.getString("IsUpdate"));
						userInfo.setSex(ObjData.getString("Sex"));
						userInfo.setPartnerId(ObjData.getString("PartnerId"));
						userInfo.setIsSecure(ObjData.getString("IsSecure"));
						fx.setUserInfo(userInfo);
						// Only the login type is saved here; BtnLogin's "user" replay also needs
						// "name" or "pwd" to be present in preferences.
						SPUtils.put(JLMainActivity.this, "login", "user");
						SDKManager.getInstance().LoginCallback(jsonObject, ObjData.getString("ImageUrl"));
						Constant.startFxservice(JLMainActivity.this);
						// Finishes the most recent instance too, which may differ from this one if
						// the activity was created more than once.
						if (sInstance != null) {
							sInstance.finish();
						} 
						JLMainActivity.this.finish();
						// After the finish calls, HResult still picks a toast for each listed
						// code; any code not listed shows no toast.
						hResult=jsonObject.getInt("HResult");
						switch(hResult){
						case -28:
							Toast.makeText(JLMainActivity.this, R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT).show();
							break;
						case -26:
							Toast.makeText(JLMainActivity.this, R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT).show();
							break;
						case -20:
							Toast.makeText(JLMainActivity.this, R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT).show();
							break;
						case -19:
							Toast.makeText(JLMainActivity.this, R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT).show();
							break;
						case -18:
			    			Toast.makeText(JLMainActivity.this, R.string.FAILED_TO_SEND_TEXT_MESSAGES , Toast.LENGTH_SHORT).show();
			    			break;
			    		case -17:
			    			Toast.makeText(JLMainActivity.this, R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS ,Toast.LENGTH_SHORT).show();
			    			break;
			    		case -16:
			    			Toast.makeText(JLMainActivity.this, R.string.VERIFICATION_CODE_IS_NOT_CORRECT , Toast.LENGTH_SHORT).show();
			    			break;
			    		case -13:
			    			Toast.makeText(JLMainActivity.this, R.string.EMAIL_HAS_BEEN_REGISTERED ,Toast.LENGTH_SHORT).show();
			    			break;
			    		case -12:
			    			Toast.makeText(JLMainActivity.this, R.string.THE_PHONE_NUMBER_IS_REGISTERD ,Toast.LENGTH_SHORT).show();
			    			break;
			    		case -11:
			    			Toast.makeText(JLMainActivity.this, R.string.USER_PASSWORD_IS_INCORRECT ,Toast.LENGTH_SHORT).show();
			    			break;
			    		case -10:
			    			Toast.makeText(JLMainActivity.this, R.string.USER_NAME_DOES_NOT_EXIST , Toast.LENGTH_SHORT).show();
			    			break;
			    		case 2:
			    			Toast.makeText(JLMainActivity.this, R.string.ACCOUNT_FORMAT_ERROR , Toast.LENGTH_SHORT).show();
			    			break;
			    		
						}
						JLMainActivity.this.finish();
					} else {
						// On failure the server's message is shown and HResult goes into the
						// failure event; the activity stays open for another attempt.
						hResult=jsonObject.getInt("HResult");
						Toast.makeText(JLMainActivity.this, code, Toast.LENGTH_SHORT).show();
						Constant.HttpEvent("账号登录", "失败"+hResult);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				S.out(msg);
				ShowProgressDialog.ShowProgressOff();
			}
			
		});

	}
	
//	quick
	
	private void HttpFastLogin() {
		// The network is checked again because BtnLogin reaches this method without going through
		// quick. No credentials are sent, only the app id and the two device identifiers.
		if (NetworkUtils.isNetworkAvailable(this)) {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("gid", Constant.appInfo.getAppId());
			list.put("cmd", "BI.SDKApi.QuickStart");
			list.put("idfa", Constant.Idstr);
			list.put("duid", Constant.androidId);
			final String API = MD5.createSign(list);
			S.out("穿过来的是：" + API);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					ShowProgressDialog.ShowProgressOff();
					try {
						JSONObject jsonObject = new JSONObject(result);
						S.out("result-----------------" + result);
						String code = jsonObject.getString("Exception");
						int hResult=jsonObject.getInt("HResult");
						if (code.equals("")) {
							String data = jsonObject.getString("Content");
							// The quick-login type is saved before the profile is parsed, so it
							// persists even if parsing then throws.
							SPUtils.put(JLMainActivity.this, "login", "kuaijie");
							Constant.HttpEvent("快捷登录", "成功");
							JSONObject ObjData = new JSONObject(data);
							userInfo = new UserInfo();
							userInfo.setBirth(ObjData.getString("Birth"));
							userInfo.setPhone(ObjData.getString("Phone"));
							userInfo.setPartnerToken(ObjData.getString("PartnerToken"));
							userInfo.setEmail(ObjData.getString("Email"));
							userInfo.setPartnerUid(ObjData.getString("PartnerUid"));
							userInfo.setNickName(ObjData.getString("NickName"));
							userInfo.setImageUrl(ObjData.getString("ImageUrl"));
							userInfo.setUserName(ObjData.getString("UserName"));
							userInfo.setToken(ObjData.getString("Token"));
							userInfo.setIsBind(ObjData.getString("IsBind"));
							userInfo.setUid(ObjData.getString("Uid"));
							userInfo.setIsUpdate(ObjData.getString("IsUpdate"));
							userInfo.setSex(ObjData.getString("Sex"));
							userInfo.setPartnerId(ObjData.getString("PartnerId"));
							userInfo.setIsSecure(ObjData.getString("IsSecure"));
							fx.setUserInfo(userInfo);
							
							Constant.HttpEvent(eventName, "快捷登录成功");
							// The floating view and service start before LoginCallback, and the
							// activity finishes last.
							FxService.initFxService().showFloatView(JLMainActivity.this, true);
							Constant.startFxservice(JLMainActivity.this);
							SDKManager.getInstance().LoginCallback(jsonObject, ObjData.getString("ImageUrl"));
							JLMainActivity.this.finish();
						} else {
							Toast.makeText(JLMainActivity.this, code,Toast.LENGTH_SHORT).show();
//							快捷登录失败
							Constant.HttpEvent("快捷登录", "失败"+hResult);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					S.out(msg);
					ShowProgressDialog.ShowProgressOff();
				}
			});
		} else {
			ShowProgressDialog.ShowProgressOff();
			Toast.makeText(this, R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();

		}

	}
//	登录按钮事件
	private void BtnLogin(){
		// Replays the stored login: "user" runs HttpLogin, "kuaijie" runs HttpFastLogin,
		// "BindByThird" runs HttpThirdParty, and any other or empty value does nothing.
		if (SPUtils.getAll(this).get("login") != null) {
			if(TextUtils.isEmpty(login)){
				return;
			}
			switch (login) {
			case "user":
				
				// When both name and pwd are empty, nothing happens and the screen waits for
				// input.
				if (TextUtils.isEmpty(name) && TextUtils.isEmpty(pwd)) {
					
				} else {
					if (NetworkUtils.isNetworkAvailable(this)) {
						
						ShowProgressDialog.ShowProgressOn(JLMainActivity.this, "", getResources().getString(R.string.BEING_LOADED), true, false, null);
						HttpLogin(name, pwd);
					} else {
						ShowProgressDialog.ShowProgressOff();
						Toast.makeText(JLMainActivity.this, R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case "kuaijie":
				if (NetworkUtils.isNetworkAvailable(JLMainActivity.this)) {
					ShowProgressDialog.ShowProgressOn(JLMainActivity.this, "", getResources().getString(R.string.BEING_LOADED), true, false, null);
					HttpFastLogin();
				} else {
					ShowProgressDialog.ShowProgressOff();
					Toast.makeText(JLMainActivity.this, R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
					
				}
				
				
				break;
//			第三方登录事件
			case "BindByThird":
				// The replay is skipped only when all four values are empty; the command sent is
				// always LoginByThird, whatever cmd holds.
				if(TextUtils.isEmpty(cmd)&&TextUtils.isEmpty(puid)&&TextUtils.isEmpty(ptoken)&&TextUtils.isEmpty(pid)){
					
				}else{
					ShowProgressDialog.ShowProgressOn(JLMainActivity.this, "", getResources().getString(R.string.BEING_LOADED), true, false, null);
					HttpThirdParty("BI.SDKApi.LoginByThird",puid,ptoken,pid);
				}
				
				
				break;
			default:
				
				break;
			}
		}
	}
//	点击事件
	private void btnEvent(int vid){
		// Dispatches the click by view id. The three screen controls open DetailedFragment with a
		// "demo" extra naming the page, and the quick and provider controls start their logins.
		// Every call ends with one click event, and an unknown id reports an empty label.
		String EventData="";
		if(vid==R.id.tv_thirdparty_agreement){
			EventData="用户协议";
			Intent intent = new Intent(this, DetailedFragment.class);
			intent.putExtra("demo", "UserAgreement");
			startActivity(intent);
		}else if(vid==R.id.btn_fff_logon){
			EventData="快捷登录";
			quick();
		}else if(vid==R.id.btn_thirdparty_logins){
			EventData="跳转账号登录页面";
			Intent intent =new Intent(this,DetailedFragment.class);
			intent.putExtra("demo", "login");
			startActivity(intent);
		}else if(vid==R.id.tv_thirdparty_register){
			EventData="跳转注册页面";
			Intent intent = new Intent(this, DetailedFragment.class);
			intent.putExtra("demo", "register");
			startActivity(intent);
		}else if(vid==R.id.rlt_thirdparty_facebook){
			EventData="Facebook登录";
			// The provider login is asynchronous; its result arrives later in thirdLogin.
			com.facebook.login.FacebookClient.login(this, new com.facebook.login.FacebookClient.Callback() {
				@Override
				public void onResult(boolean success, JSONObject data) {
					thirdLogin(success, data, "Facebook");
				}
			});
		}else if(vid==R.id.rlt_thirdparty_vk){
			EventData="VK登录";
			com.vk.sdk.VKClient.login(this, sMyScope, new com.vk.sdk.VKClient.Callback() {
				@Override
				public void onResult(boolean success, JSONObject data) {
					thirdLogin(success, data, "VK");
				}
			});
		}
		// The click is reported at once, before any asynchronous login has finished.
		Constant.HttpEvent(eventName, EventData);
	
	}
//	第三方授权后用其账号登录
	private void thirdLogin(boolean success, JSONObject data, String id){
		// A failed provider login shows a toast and leaves all stored fields as they were.
		if(!success){
			Toast.makeText(this, R.string.jl_login_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// optString returns "" for a missing key, so absent provider data gives empty strings,
		// never null. The values go into the fields that HttpThirdParty saves and HttpToUpdate
		// reads.
		sname=data.optString("name");
		simage=data.optString("image");
		pid=id;
		puid=data.optString("uid");
		ptoken=data.optString("token");
		cmd="BI.SDKApi.LoginByThird";
		ShowProgressDialog.ShowProgressOn(this, "", getResources().getString(R.string.BEING_LOADED), true, false, null);
		HttpThirdParty(cmd, puid, ptoken, pid);
	}
	/**
	 * Settles the device identifier before binding the controls. On API 23 and later a saved
	 * "uuid" is reused; otherwise READ_PHONE_STATE is requested with code 100 and the annotated
	 * callbacks finish the job. Older versions read the device id directly and use a saved or new
	 * random UUID when it is empty.
	 */
	private void getIMEI(){
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if(SPUtils.contains(this, "uuid")){
				Constant.Idstr=SPUtils.getAll(this).get("uuid").toString();
				init3views();
			}else{
				try{
					// Any exception thrown by PermissionGen here is caught and ignored.
					PermissionGen.with(this)
					.addRequestCode(100)
					.permissions(
							Manifest.permission.READ_PHONE_STATE
							)
							.request();
				}catch(Exception e){
					
				}
				
			}
		}else{
			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if(TextUtils.isEmpty(TelephonyMgr.getDeviceId())){
				if(SPUtils.contains(this, "uuid")){
					Constant.Idstr=SPUtils.getAll(this).get("uuid").toString();
					init3views();
				}else{
					uuid=UUID.randomUUID().toString();
					SPUtils.put(this, "uuid", uuid);
					Constant.Idstr=uuid;
					init3views();
				}
			}else{
				Constant.Idstr=TelephonyMgr.getDeviceId();
				// A real device id is also saved under "uuid", so that one preference holds either
				// a device id or a random UUID.
				SPUtils.put(this, "uuid", Constant.Idstr);
				init3views();
			}
			
		}
	}

}
