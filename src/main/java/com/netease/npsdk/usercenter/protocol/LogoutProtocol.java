package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.helper.NPInfoListener;

/**
 * Logs the current user out: tells the server, clears the login state and reports logoutSuccess.
 */
public class LogoutProtocol {
    public LogoutProtocol(Activity activity, NPInfoListener listener) {
        // TODO(issue 4): send the request and report the result.
    }
}
