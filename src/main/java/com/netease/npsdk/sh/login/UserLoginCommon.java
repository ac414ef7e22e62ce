package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.content.Context;

import com.netease.npsdk.usercenter.NPUserInfo;

/**
 * The steps after a login succeeds: region, data-collection declaration and announcement.
 */
public class UserLoginCommon {
    public static void showRegionSelect(Activity activity) {
        // TODO(issue 5): ask the region, then go on with the login chain.
    }

    public static void showCollectDeclare(Activity activity) {
        // TODO(issue 5): ask the data-collection answer, then go on with the login chain.
    }

    public static void showAnnouncement(Context context, NPUserInfo userInfo) {
        // TODO(issue 5): show the announcement or report the login success.
    }
}
