// Stand-in for the Unity engine's player: the current activity; the messages sent to the game's scripts are printed.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String obj, String method, String msg) {
		System.out.println("unity " + method + " " + msg);
	}
}
