package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.helper.NPInfoListener;

/**
 * Asks the server for the user's anti-addiction status.
 */
public class AntiAddictionQuery {
    public AntiAddictionQuery(Activity activity, NPInfoListener listener) {
        // TODO(issue 4): send the request and report the result.
    }
}
