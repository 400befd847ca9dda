// Stand-in for the Unity engine's player: the current activity and the messages sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Each message sent, as "method message". */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String obj, String method, String msg) {
		messages.add(method + " " + msg);
		System.out.println("unity " + method + " " + msg);
	}
}
