// Stand-in for the Unity player (not the real engine): messages to the game are written to the log, tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    /** Logs one line "gameObject.method(message)" for each reply the game would get. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
