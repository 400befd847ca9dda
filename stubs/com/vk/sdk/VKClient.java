// Stand-in for VK sign-in, sharing, invites and friends: a local identity made from this device, never a real account.
package com.vk.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.login.FacebookClient;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKClient {
	public interface Callback {
		void onResult(boolean success, JSONObject data);
	}

	/** Answers {"uid","token","name","image","scope"} on the main looper. */
	public static void login(Activity activity, String[] scope, Callback cb) {
		Map<String, Object> m = FacebookClient.identity(activity, "vk_", "VK");
		m.put("scope", scope == null ? "" : TextUtils.join(",", scope));
		answer(cb, new JSONObject(m));
	}

	public static void share(Activity activity, Bundle content, Callback cb) {
		answer(cb, new JSONObject());
	}

	public static void invite(Activity activity, Callback cb) {
		answer(cb, new JSONObject());
	}

	/** No friends: there is no network. */
	public static void friends(Activity activity, Callback cb) {
		answer(cb, new JSONObject(Collections.singletonMap("friends", new JSONArray())));
	}

	private static void answer(final Callback cb, final JSONObject data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onResult(true, data);
			}
		});
	}
}
