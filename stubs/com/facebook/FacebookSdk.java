// Stand-in for the Facebook SDK (not the real library): keeps the app id, the manifest's com.facebook.sdk.ApplicationId or else the package name.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class FacebookSdk {
    private static String applicationId;

    public static synchronized boolean isInitialized() {
        return applicationId != null;
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationId = context.getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("com.facebook.sdk.ApplicationId") != null) {
                applicationId = String.valueOf(info.metaData.get("com.facebook.sdk.ApplicationId"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the package name stays the app id
        }
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
