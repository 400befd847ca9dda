// Stand-in for the iFlytek speech SDK's set-up call (the cloud service is not reached).
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
	public static void createUtility(Context context, String params) {
		Log.i("SpeechUtility", "utility " + params);
	}
}
