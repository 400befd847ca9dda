// Stand-in for the Facebook SDK's initialisation (no network).
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "init " + context.getPackageName());
	}
}
