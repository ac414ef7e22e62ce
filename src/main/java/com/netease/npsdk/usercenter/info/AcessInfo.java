package com.netease.npsdk.usercenter.info;

import android.content.Context;

/**
 * Keeps the current user's login info after a successful login.
 */
public class AcessInfo {
    public static void savaUserLoginInfo(Context context, boolean isPhoneType) {
        // TODO(issue 4): save the current user's login info.
    }
}
