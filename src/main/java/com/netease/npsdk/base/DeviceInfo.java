/*
 * Caches device facts in static fields that init fills once from a Context: package name, build
 * model and manufacturer, default display size, SDK level and total memory. The static getters
 * return those cached values and do no lookup of their own.
 */
package com.netease.npsdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.netease.npsdk.utils.LogHelper;

public class DeviceInfo {
    private static Context mContext;

    private static String mIMEI = "";
    private static String mPkgName = "";
    private static String mMacAddr = "";
    private static String mModel = " ";
    private static String mManufacturer = "";
    private static String mAndroidID = "";
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    private static int mAndroidVersion = 0;
    private static long mMemory = 0;

    /**
     * Call this before reading any getter. Until it runs, the getters return the field defaults:
     * an empty package name, a single space for the model, and zero for screen size, SDK level and
     * memory.
     */
    public static void init(Context context) {

        mContext = context;

        mPkgName = mContext.getPackageName();

        mModel = android.os.Build.MODEL;

        mManufacturer = android.os.Build.MANUFACTURER;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Width and height are read only once, here, so a later rotation or resize does not change
        // what the getters return.
        mScreenWidth = wm.getDefaultDisplay().getWidth();

        mScreenHeight = wm.getDefaultDisplay().getHeight();

        //Android版本
        mAndroidVersion = android.os.Build.VERSION.SDK_INT;

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        // totalMem is the device's total memory in bytes.
        mMemory = mi.totalMem;
        LogHelper.log("mMemory+++++++++" + (mi.totalMem + mi.availMem));
    }

    public static String getIMEI() {
        return mIMEI;
    }

    public static String getDeviceId() {
        return mIMEI;
    }

    public static String getPackageName() {
        return mPkgName;
    }

    public static String getMacAddress() {
        return mMacAddr;
    }

    public static String getModel() {
        return mModel;
    }

    public static String getManufacturer() {
        return mManufacturer;
    }

    public static long getMemory() {
        return mMemory;
    }

    public static int getScreenWidth() {
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        return mScreenHeight;
    }

    public static int getAndroidVersion() {
        return mAndroidVersion;
    }

    /**
     * Besides returning the cached Android ID, this logs the cached model and manufacturer as a
     * side effect.
     */
    public static String getAndroidID() {
        LogHelper.log("modle++++++++" + mModel);
        LogHelper.log("mManufacturer++++++++" + mManufacturer);
        return mAndroidID;
    }

}
