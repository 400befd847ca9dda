// Stand-in for the store's billing: no payment is ever made, so every order answers unpaid.
package com.android.billing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;

public class StoreBilling {
	public interface Callback {
		void onResult(boolean paid, JSONObject data);
	}

	/** Answers unpaid with {"order_id":<order's "order_id" or a new one>} on the main looper. */
	public static void purchase(Activity activity, Bundle order, final Callback cb) {
		String id = order == null ? null : order.getString("order_id");
		final JSONObject data = new JSONObject(Collections.singletonMap("order_id", id != null ? id : UUID.randomUUID().toString()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onResult(false, data);
			}
		});
	}
}
