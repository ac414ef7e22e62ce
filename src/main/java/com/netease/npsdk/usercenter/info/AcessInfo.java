/*
 * Marks the saved login setting as logged in; LogoutProtocol.clearLogin later sets this same flag
 * to false, and isPhoneType does not change what is stored.
 */
package com.netease.npsdk.usercenter.info;

import android.content.Context;

import com.netease.npsdk.sh.login.bean.LoginSettings;

/**
 * Keeps the current user's login info after a successful login: the saved login setting, which
 * the profile's logout clears.
 */
public class AcessInfo {
    public static void savaUserLoginInfo(Context context, boolean isPhoneType) {
        LoginSettings.getInstance(context).putLogin(true);
    }
}
