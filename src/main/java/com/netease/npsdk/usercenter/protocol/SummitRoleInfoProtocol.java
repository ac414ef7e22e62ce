package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;

/**
 * Submits the game's role to the server.
 */
public class SummitRoleInfoProtocol {
    public SummitRoleInfoProtocol(Activity activity, NPRoleInfo info, NPSubmitRoleListener listener) {
        // TODO(issue 4): send the request and report the result.
    }
}
