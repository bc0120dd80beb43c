package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class, which is not rebuilt here. It holds only what the
 * plug-in calls: the activity the game runs in, set by whoever plays the host, and
 * UnitySendMessage, which prints the message it would deliver to the game.
 */
public class UnityPlayer {
	/**
	 * Only tests assign this here; Unity's own player sets it when constructed.
	 */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(\"" + message + "\")");
	}
}
