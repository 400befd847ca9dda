/*
 * SDKHelper.showExitDialog calls only onShowGameExitTips of these two.
 */
package com.meldelia.seabattle.lib.sdk;

// 退出游戏回调
public interface SDKExitCallback {
	void onShowGameExitTips();
	void onExitApplication();
}
