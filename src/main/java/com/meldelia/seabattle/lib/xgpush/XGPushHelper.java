/*
 * Supplies push values: the token is fetched from Firebase Instance ID on each call, initXgPush
 * does nothing, and getAccessId returns a private static field that starts as null.
 */
package com.meldelia.seabattle.lib.xgpush;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meldelia.seabattle.lib.utils.GameLog;

public class XGPushHelper {

	private static String pushToken=null;
	private static String accessId=null;
	
	public static void initXgPush(Context context) {
	}
	
	public static String getPushToken(){
		GameLog.logError(">>>>>>>>>>>>>>>>>>>> getPushToken ");
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// A token not yet available comes back as null and is turned into an empty string, so
		// callers never get null.
		if(refreshedToken==null){
			refreshedToken = "";
		}
		GameLog.logError(">>>>>>>>>>>>>>>>>>>> refreshedToken "+ refreshedToken);
		return refreshedToken;
	}
	
	public static String getAccessId(){
		return accessId;
	}

}
