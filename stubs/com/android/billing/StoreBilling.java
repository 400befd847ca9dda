// Stand-in for the store's billing: no payment is ever made, so every order answers unpaid.
package com.android.billing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class StoreBilling {
	public interface Callback {
		void onResult(boolean paid, JSONObject data);
	}

	/** Answers {"result":"0","order_id":<order's "order_id" or a new one>,"msg":"unpaid"} on the main looper. */
	public static void purchase(Activity activity, Bundle order, Callback cb) {
		String id = order == null ? null : order.getString("order_id");
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("result", "0");
		m.put("order_id", id != null ? id : UUID.randomUUID().toString());
		m.put("msg", "unpaid");
		JSONObject data = new JSONObject(m);
		new Handler(Looper.getMainLooper()).post(() -> cb.onResult(false, data));
	}
}
