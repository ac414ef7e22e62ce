/*
 * Static debug logger: nothing is written until setDebug(true), and the flag is shared by the
 * whole process.
 */
package com.netease.npsdk.utils;

import android.util.Log;

/**
 * The SDK's debug log: lines go to logcat, tag "NPSDK" unless given, while debug output is on.
 */
public class LogHelper {
    private static final String TAG = "NPSDK";
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null msg into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
