// Stand-in for the store's billing: no payment is ever made, so orders answer unpaid unless a test sets otherwise.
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

	private static volatile boolean paid;

	/** Only a test's own call sets it; false by default. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Answers {"result":"0"|"1","order_id":<order's "order_id" or a new one>,"msg":"unpaid"|"paid"} on the main looper. */
	public static void purchase(Activity activity, Bundle order, Callback cb) {
		boolean ok = paid;
		String id = order == null ? null : order.getString("order_id");
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("result", ok ? "1" : "0");
		m.put("order_id", id != null ? id : UUID.randomUUID().toString());
		m.put("msg", ok ? "paid" : "unpaid");
		JSONObject data = new JSONObject(m);
		new Handler(Looper.getMainLooper()).post(() -> cb.onResult(ok, data));
	}
}
