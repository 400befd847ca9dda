/*
 * Told after a logout or account switch has cleared the saved login.
 */
package com.meldelia.seabattle.lib.sdk;

// SDK登出回调
public interface SDKAccountCallback {
	void onLogoutSuccess();
}
