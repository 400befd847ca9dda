// Stand-in for Facebook sign-in and sharing: a local identity made from this device, never a real account.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FacebookClient {
	public interface Callback {
		void onResult(boolean success, JSONObject data);
	}

	/** Answers {"uid","token","name","image"} on the main looper. */
	public static void login(Activity activity, Callback cb) {
		answer(cb, new JSONObject(identity(activity, "fb_", "Facebook")));
	}

	/** Answers {"link":<content's "link" or "">}. */
	public static void share(Activity activity, Bundle content, Callback cb) {
		answer(cb, new JSONObject(Collections.singletonMap("link", content == null ? "" : content.getString("link", ""))));
	}

	/** This device's identity: uid from ANDROID_ID, a new token, name from the model; the VK stand-in uses it too. */
	public static Map<String, Object> identity(Context context, String prefix, String name) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("uid", prefix + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		m.put("token", UUID.randomUUID().toString());
		m.put("name", name + " " + Build.MODEL);
		m.put("image", "");
		return m;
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
