package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.helper.NPInfoListener;

/**
 * Switches account: logs the user out and reports logoutSuccess(90881, SWITCH_ACCOUNT_MSG).
 */
public class SwitchAccountProtocol {
    public SwitchAccountProtocol(Activity activity, NPInfoListener listener) {
        // TODO(issue 4): send the request and report the result.
    }
}
