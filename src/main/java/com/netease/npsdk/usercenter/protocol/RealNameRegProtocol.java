package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.usercenter.NPRealNameRegListener;

/**
 * Registers the user's real name; on success the user is verified.
 */
public class RealNameRegProtocol {
    public RealNameRegProtocol(Activity activity, String name, String mobileNum, String IDNum, NPRealNameRegListener listener) {
        // TODO(issue 4): send the request and report the result.
    }
}
