// Stand-in for the WeChat open SDK (not the real library): WeChat answers at once by starting the app's wxapi entry activity; a login goes through, a payment ends unpaid (-2) unless a test pays it.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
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
                } else if (req instanceof PayReq) {
                    PayResp pay = new PayResp();
                    pay.errCode = payNext ? 0 : -2;
                    pay.prepayId = ((PayReq) req).prepayId;
                    payNext = false;
                    resp = pay;
                    entry = ".wxapi.WXPayEntryActivity";
                } else {
                    return false;
                }
            }
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + entry).putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("wx_type")) {
                return false;
            }
            int type = extras.getInt("wx_type");
            BaseResp resp = type == 1 ? new SendAuth.Resp() : type == 5 ? new PayResp() : null;
            if (resp == null) {
                return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
