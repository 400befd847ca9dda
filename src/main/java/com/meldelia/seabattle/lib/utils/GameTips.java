/*
 * Shows a short toast from any thread by posting it to the main looper. It uses Unity's current
 * activity as captured at the moment of the call.
 */
package com.meldelia.seabattle.lib.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * 在UI线程显示Toast提示
 */
public class GameTips {
	public static void show(final String msg) {
		final Activity activity = UnityPlayer.currentActivity;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
