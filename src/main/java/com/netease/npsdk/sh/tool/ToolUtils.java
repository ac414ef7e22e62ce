/*
 * Stateless static helpers used across the SDK. Language and orientation are read from the
 * context's current configuration. The process check compares this process's entry with the
 * package name, and the EU test is a case-insensitive lookup in a fixed list. Agreed versions are
 * per-user longs kept in two preference files keyed by user id. upLoadInfo posts a JSON summary of
 * the device asynchronously and only logs the answer.
 */
package com.netease.npsdk.sh.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Process;
import android.text.TextUtils;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Small helpers of the SDK: language, process, orientation, EU countries, agreed versions, days.
 */
public class ToolUtils {
    /**
     * Upper-case two-letter country codes; isEuropeUnionCountry upper-cases its input before the
     * lookup, so entries must stay upper case.
     */
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL",
            "PT", "RO", "SK", "SI", "ES", "SE");

    public static String getLanguage(Context context) {
        // Gives only the language part of the locale, for example "en" for an en_GB locale.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * True when the calling process's name equals the package name, which is the name of the app's
     * main process.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // When the process list is null or has no entry for this pid, the caller is treated as the
        // main process.
        return true;
    }

    public static boolean isLandScreen(Context context) {
        // A null context counts as not landscape.
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isEuropeUnionCountry(String country) {
        // Null gives false; "fr" is upper-cased to "FR" and matches.
        return country != null && EU_COUNTRIES.contains(country.toUpperCase());
    }

    public static boolean isEmtpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** True when last is not on the same calendar day as now. */
    public static boolean isYeasterDay(long last, long now) {
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(last);
        Calendar nowDay = Calendar.getInstance();
        nowDay.setTimeInMillis(now);
        // Both year and day of year are compared, so the same day of year in two different years
        // counts as different, and a last time later than now also gives true. Dates come from the
        // default time zone, so the same two instants can give different answers on devices in
        // different zones.
        return lastDay.get(Calendar.YEAR) != nowDay.get(Calendar.YEAR)
                || lastDay.get(Calendar.DAY_OF_YEAR) != nowDay.get(Calendar.DAY_OF_YEAR);
    }

    /** The privacy version the current user agreed to, -1 if none. */
    public static long getPrivacyVersion(Context context) {
        return agreedVersion(context, "AgreeUserPrivacy");
    }

    /** The agreement version the current user agreed to, -1 if none. */
    public static long getProtocolVersion(Context context) {
        return agreedVersion(context, "AgreeUserProtocol");
    }

    private static long agreedVersion(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Versions are kept per user, so after an account switch this reads a different entry.
        return sp.getLong(String.valueOf(UserInfo.getUserId()), -1);
    }

    /**
     * Reports the login with the device's facts to the server (the account-agent api
     * "uploadInfo", which knows the user by the request's token); the answer is only logged.
     */
    public static void upLoadInfo(Context context) {
        String json;
        try {
            // screen is written as width, then "x", then height, for example "1080x2340".
            json = new JSONObject().put("userid", UserInfo.getUserId())
                    .put("package", DeviceInfo.getPackageName())
                    .put("model", DeviceInfo.getModel())
                    .put("manufacturer", DeviceInfo.getManufacturer())
                    .put("androidVersion", DeviceInfo.getAndroidVersion())
                    .put("screen", DeviceInfo.getScreenWidth() + "x" + DeviceInfo.getScreenHeight())
                    .put("memory", DeviceInfo.getMemory()).toString();
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent and the caller is not told.
            return;
        }
        // The post is asynchronous: upLoadInfo returns before any answer arrives, and the answer
        // never reaches the caller.
        HttpUtils.acAgentHttpPostAsync("uploadInfo", json, new HttpCallback() {
            @Override
            public void onNetworkSuccess(String answer) {
                LogHelper.log("upLoadInfo: " + answer);
            }

            @Override
            public void onNetworkFailure(String errMsg) {
                LogHelper.log("upLoadInfo: " + errMsg);
            }
        });
    }
}
