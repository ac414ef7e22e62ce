package com.netease.npsdk.pay.channel;

import android.app.Dialog;
import android.content.Context;

/**
 * Web pay: a window with the pay page, whose JavaScript reports through APaymentJSAPI.
 */
public class Webpay {
    public Dialog wappayUIWindow;
    public Context context;

    public void startWebPay(int delay) {
        // TODO(issue 7): open the pay page.
    }

    public boolean verifyWebPayKey(String encodedKey) {
        // TODO(issue 7): check the page's key.
        return false;
    }

    /** 0 success, 1 unknown, 2 cancel, 3 failure. */
    public void invokeCallback(int result) {
        // TODO(issue 7): answer the pay listener.
    }
}
