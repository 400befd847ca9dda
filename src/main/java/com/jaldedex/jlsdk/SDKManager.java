/*
 * A single shared relay from the login screens to one listener. setListener replaces any earlier
 * listener, and both callbacks do nothing while no listener is set.
 */
package com.jaldedex.jlsdk;

import org.json.JSONObject;

// 把登录结果与登出交给游戏注册的监听
public class SDKManager {
	private static final SDKManager sInstance = new SDKManager();
	private SDKListener mListener;

	public interface SDKListener {
		void onLogin(JSONObject json, String imageUrl);
		void onLogout();
	}

	public static SDKManager getInstance() {
		return sInstance;
	}

	public void setListener(SDKListener listener) {
		mListener = listener;
	}

	public void LoginCallback(JSONObject json, String imageUrl) {
		if (mListener != null) {
			mListener.onLogin(json, imageUrl);
		}
	}

	public void LogoutCallback() {
		if (mListener != null) {
			mListener.onLogout();
		}
	}
}
