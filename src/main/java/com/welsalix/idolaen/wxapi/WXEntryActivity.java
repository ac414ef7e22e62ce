/*
 * Receives WeChat's callback intent and hands it to the WeChat API, which calls onResp. onResp
 * acts only on login (SendAuth) answers and picks the path from the state string set with the
 * request. The bind path broadcasts its result; the switch-account and silent paths log in through
 * WelsalixLoginUtils and broadcast an app-specific action on failure; any other state logs in
 * plainly or shows a toast.
 */
package com.welsalix.idolaen.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.tool.FailedCallback;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's login answer: by the request's state it logs in, logs in on the switch-account page,
 * or tells the bind screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish follows straight away, so this activity never shows anything of its own.
        WXAPIFactory.createWXAPI(this, WXfg.APPID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        // 0 is WeChat's success code; every other code is treated as failure.
        boolean ok = auth.errCode == 0;
        // The activity registered with WeiXinLogin; the login calls use it instead of this
        // short-lived activity.
        Activity activity = WeiXinLogin.getRequester();
        if ("welsalix_sdk_bind".equals(auth.state)) {
            // Both outcomes go out with the code as "credential", under names made by transName so
            // that only this app's receiver matches them.
            Intent intent = new Intent(IUtils.transName(ok ? "WX_BIND_SUCCESS" : "WX_BIND_FAILED"));
            sendBroadcast(intent.putExtra("credential", auth.code));
        } else if ("welsalix_sdk_change_account".equals(auth.state)) {
            FailedCallback failed = broadcastOnFailure("WX_CHANGE_LOGIN_FAILED");
            if (ok) {
                // A failed server login calls the same callback as a WeChat failure, so the
                // waiting screen gets one failure broadcast either way.
                WelsalixLoginUtils.getInstance().onPageLogin(activity, "", auth.code, 7, failed);
            } else {
                failed.onFailed("");
            }
        } else if ("welsalix_sdk_silent_login".equals(auth.state)) {
            FailedCallback failed = broadcastOnFailure("WX_SILENT_LOGIN_FAILED");
            if (ok) {
                WelsalixLoginUtils.getInstance().onLogin(activity, "", auth.code, 7, failed);
            } else {
                failed.onFailed("");
            }
        } else if (ok) {
            // This plain path has no failure callback, so nothing is broadcast if the login fails.
            WelsalixLoginUtils.getInstance().onLogin(activity, "", auth.code, 7);
        } else {
            Toast.makeText(this, ResourceUtils.getString(this, "toastmsg_login_fail"), Toast.LENGTH_SHORT).show();
        }
    }

    /** Sends the broadcast that the waiting screen's receiver listens for. */
    private FailedCallback broadcastOnFailure(final String action) {
        // The application context is captured because this activity finishes before the callback
        // can run.
        final Context context = getApplicationContext();
        return new FailedCallback() {
            @Override
            public void onFailed(String msg) {
                context.sendBroadcast(new Intent(IUtils.transName(action)));
            }
        };
    }
}
