/*
 * Starts WeChat authorization and remembers the requesting activity in a static field, which
 * WXEntryActivity reads back to continue the login.
 */
package com.netease.npsdk.usercenter.thirdlogin;

import android.app.Activity;

import com.netease.npsdk.pay.channel.WXfg;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login: WeChat answers WXEntryActivity with a code and the state given here.
 */
public class WeiXinLogin {
    /** The screen of the last request; WXEntryActivity goes on with the login there. */
    private static Activity requester;

    public static Activity getRequester() {
        return requester;
    }

    public void onLogin(Activity activity) {
        onLogin(activity, "welsalix_sdk_login");
    }

    public void onLogin(Activity activity, String state) {
        // Each call overwrites the stored activity, so only the last request's screen is kept, and
        // it stays referenced until replaced.
        requester = activity;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        WXAPIFactory.createWXAPI(activity, WXfg.APPID).sendReq(req);
    }
}
