/*
 * Passes each lifecycle callback of the game activity to NPSDKHelper one for one. The exceptions
 * are onRestart, which only logs, and onActivityResult, which does nothing. onCreate also starts
 * the SDK at application level once per process.
 */
package com.netease.nusdk.helper;

import android.app.Activity;
import android.content.Intent;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.utils.LogHelper;

/**
 * The game activity's lifecycle calls into the SDK.
 */
public class NEOnlineHelper {
    private static boolean applicationInited;

    /** Registers the lifecycle tracker once, then starts the SDK for this activity. */
    public static void onCreate(Activity activity) {
        // The flag is static, so a recreated activity or a second activity does not call
        // initApplication again; init runs on every onCreate.
        if (!applicationInited) {
            applicationInited = true;
            NPSDKHelper.initApplication(activity.getApplication());
        }
        NPSDKHelper.init(activity);
    }

    public static void onStart(Activity activity) {
        NPSDKHelper.onStart(activity);
    }

    public static void onStop(Activity activity) {
        NPSDKHelper.onStop(activity);
    }

    public static void onResume(Activity activity) {
        NPSDKHelper.onResume(activity);
    }

    public static void onPause(Activity activity) {
        NPSDKHelper.onPause(activity);
    }

    public static void onRestart(Activity activity) {
        LogHelper.log("NEOnlineHelper onRestart");
    }

    public static void onDestroy(Activity activity) {
        NPSDKHelper.onDestroy(activity);
    }

    /** The SDK's screens take their own results. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
