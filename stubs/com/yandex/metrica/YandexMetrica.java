// Stand-in for the Yandex AppMetrica analytics SDK (no network).
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {
	public static void activate(Context context, String apiKey) {
		Log.i("YandexMetrica", "activate " + apiKey);
	}

	public static void enableActivityAutoTracking(Application app) {
		Log.i("YandexMetrica", "auto tracking " + app.getPackageName());
	}
}
