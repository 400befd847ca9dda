/*
 * Shows one screen, chosen by the "demo" extra. For the user agreement, the input fields and
 * button are hidden. Otherwise it shows a username/password form whose button either logs in or
 * registers. Registration posts a signed form to the API and, when the server's Exception field is
 * empty, goes straight on to the same login step. Logging in here only saves the credentials,
 * closes this screen and hands them to JLMainActivity.sInstance.HttpLogin, so that activity must
 * already exist.
 */
package com.jaldedex.jlsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.jlsdk.view.ShowProgressDialog;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.RequestParams;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

// 账号登录、注册与用户协议页面，extra "demo" 为 login / register / UserAgreement
public class DetailedFragment extends Activity implements View.OnClickListener {
	private String demo;
	private EditText et_username, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jl_detailed);
		demo = getIntent().getStringExtra("demo");
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		// Any demo value other than UserAgreement gets the form, and only "login" gets the login
		// label, so a null or unknown value is handled as registration.
		if ("UserAgreement".equals(demo)) {
			((TextView) findViewById(R.id.tv_agreement)).setText(R.string.jl_agreement);
			et_username.setVisibility(View.GONE);
			et_password.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
		} else {
			btn_submit.setText("login".equals(demo) ? R.string.fff_account_login : R.string.fff_register);
			btn_submit.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The username is trimmed but the password is not, so spaces in a password are kept; a
		// blank name or an empty password stops here with a toast.
		final String name = et_username.getText().toString().trim();
		final String pwd = et_password.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.jl_empty, Toast.LENGTH_SHORT).show();
		} else if ("login".equals(demo)) {
			login(name, pwd);
		} else {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("gid", Constant.appInfo.getAppId());
			list.put("cmd", "BI.SDKApi.Register");
			list.put("idfa", Constant.Idstr);
			list.put("username", name);
			list.put("password", pwd);
			// 密码放在 POST 正文里，不放进 URL
			String API = MD5.createSign(list);
			RequestParams params = new RequestParams();
			// MD5.createSign returns the full URL, so the text after the first '?' is the signed
			// query, sign included, which is sent as a form body to the bare API URL.
			params.setBodyEntity(new StringEntity(API.substring(API.indexOf('?') + 1), ContentType.APPLICATION_FORM_URLENCODED));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Constant.appInfo.getApiUrl(), params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// getString throws when the Exception key is missing, which lands in the
						// catch below with no toast; an empty value means success, and any other
						// value is shown as the error.
						String code = new JSONObject(responseInfo.result).getString("Exception");
						if (code.equals("")) {
							login(name, pwd);
						} else {
							Toast.makeText(DetailedFragment.this, code, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(DetailedFragment.this, R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// 保存账号，回到登录页由 JLMainActivity.HttpLogin 登录
	private void login(String name, String pwd) {
		SPUtils.put(this, "name", name);
		SPUtils.put(this, "pwd", pwd);
		// The progress dialog is attached to JLMainActivity rather than to this activity, which
		// finish() is about to close.
		ShowProgressDialog.ShowProgressOn(JLMainActivity.sInstance, "", getString(R.string.BEING_LOADED), true, false, null);
		finish();
		JLMainActivity.sInstance.HttpLogin(name, pwd);
	}
}
