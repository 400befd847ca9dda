// Stand-in for the Facebook SDK's app event logger (no network).
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Application app) {
		Log.i("AppEventsLogger", "activate " + app.getPackageName());
	}
}
