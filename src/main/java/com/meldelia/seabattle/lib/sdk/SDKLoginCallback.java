/*
 * Receives the SDK's login result as a Bundle, and the name of each view it shows.
 */
package com.meldelia.seabattle.lib.sdk;

import android.os.Bundle;

// SDK登录回调
public interface SDKLoginCallback {
	void onLoginResult(Bundle bundle);
	void onShowView(String viewName);
}
