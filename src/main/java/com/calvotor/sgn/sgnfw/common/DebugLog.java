/*
 * Forwards each debug message unchanged to Android's Log at debug level.
 */
package com.calvotor.sgn.sgnfw.common;

import android.util.Log;

/**
 * Debug logging of the game's activity.
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
