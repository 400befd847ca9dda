/*
 * Turns battery broadcasts into a whole percentage and sends it to Unity's HandleBatteryChanged as
 * a JSON string under "level".
 */
package com.meldelia.seabattle.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

/**
 * 电量变化接收器，把电量百分比发送给Unity
 */
public class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		Bundle b = new Bundle();
		// Multiplying before dividing keeps the integer result: level 45 on scale 50 gives
		// 45*100/50 = 90. If an extra is missing, its default applies, so no level reads as "0".
		b.putString("level", String.valueOf(level * 100 / scale));
		GameUtil.sendMessageToUnity3D("HandleBatteryChanged", b);
	}
}
