// Stand-in for the WeChat open SDK (not the real library): WeChat answers at once by starting the app's wxapi entry activity; a login goes through, a payment ends unpaid (-2) unless a test pays it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static boolean payNext;
    private static int logins;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(context, appId);
    }

    /** Test only: the next pay request is paid (errCode 0). */
    public static synchronized void payNext() {
        payNext = true;
    }

    private static class WXAPI implements IWXAPI {
        private final Context context;
        private final String appId;

        WXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /**
         * A login's code is "openId:n", the open id made from the app id (one app, one user) and n
         * counting the logins.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            BaseResp resp;
            String entry;
            synchronized (WXAPIFactory.class) {
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = Long.toString(String.valueOf(appId).hashCode() & 0xffffffffL) + ":" + ++logins;
                    auth.state = ((SendAuth.Req) req).state;
                    resp = auth;
                    entry = ".wxapi.WXEntryActivity";
                } else {
                    resp = new PayResp();
                    resp.errCode = payNext ? 0 : -2;
                    payNext = false;
                    entry = ".wxapi.WXPayEntryActivity";
                }
            }
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            context.startActivity(new Intent().setClassName(context.getPackageName(), context.getPackageName() + entry).putExtras(extras));
            // This is always true. The SDK returns false when WeChat is missing or the request
            // fails its checks.
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey("wx_type")) {
                return false;
            }
            // Any type but 1 is read as a PayResp, and onReq is never called. The SDK also hands
            // WeChat's requests to onReq.
            BaseResp resp = extras.getInt("wx_type") == 1 ? new SendAuth.Resp() : new PayResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
