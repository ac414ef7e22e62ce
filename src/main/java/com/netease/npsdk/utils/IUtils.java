/*
 * Holds SDK-wide values in static fields, shared by every caller in the process. init must run
 * first: until then getContext returns null and getMiddleAppid returns 0, so transName would build
 * names ending in "_0". The flags are plain setters and getters with no checks of their own.
 * getMainHandler hands out one Handler bound to the main looper.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Process-wide SDK state: the application context, the platform app id, the init and login
 * flags, and the main-thread handler.
 */
public class IUtils {
    /** Manifest meta-data that holds the platform app id (a plain number). */
    private static final String APPID_META_DATA = "NPSDK_APPID";

    /**
     * Application context, so this static field does not hold on to an activity.
     */
    private static Context mContext;
    /**
     * Platform app id read from the manifest; 0 until init has run.
     */
    private static int mMiddleAppid;
    private static boolean mInitFlag = false;
    private static boolean mLoginFlag = false;
    private static Handler mMainHandler;

    /** Keeps the application context and reads the app id from the manifest. */
    public static void init(Context context) {
        // Any Context may be passed in, because only its application context is kept.
        mContext = context.getApplicationContext();
        try {
            // Bundle.getInt gives 0 when the key is absent or does not hold an int.
            mMiddleAppid = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt(APPID_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.log("IUtils.init: " + e);
        }
    }

    public static Context getContext() {
        return mContext;
    }

    public static int getMiddleAppid() {
        return mMiddleAppid;
    }

    public static boolean getInitFlag() {
        return mInitFlag;
    }

    public static void setInitFlag(boolean initFlag) {
        mInitFlag = initFlag;
    }

    public static boolean getLoginFlag() {
        return mLoginFlag;
    }

    public static void setLoginFlag(boolean loginFlag) {
        mLoginFlag = loginFlag;
    }

    public static Handler getMainHandler() {
        // Created on first use; because it is bound to the main looper, posts run on the main
        // thread whatever thread calls this.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    /**
     * This app's broadcast action for a base action name, e.g. "WX_BIND_SUCCESS" becomes
     * "WX_BIND_SUCCESS_<appid>", the same form as the SDK's other actions. Senders and receivers
     * both call it.
     */
    public static String transName(String action) {
        // With app id 1234, "WX_BIND_FAILED" becomes "WX_BIND_FAILED_1234".
        return action + "_" + mMiddleAppid;
    }
}
