/*
 * Receives the outcome of SDK initialization: success with a flag, or a failure message.
 */
package com.meldelia.seabattle.lib.sdk;

// SDK初始化回调
public interface SDKInitCallback {
	void onInitSuccess(boolean realSuccess);
	void onInitFailed(String msg);
}
