package com.netease.npsdk.pay;

import android.app.Activity;

import com.netease.npsdk.helper.NPPayInfo;

/**
 * Runs a payment: holds the order's pay listener and opens the pay-type chooser.
 */
public class NPPayCenter {
    private static NPPayCenter instance;
    private NPPayListener payListener;

    private NPPayCenter() {
    }

    public static synchronized NPPayCenter instance() {
        if (instance == null) {
            instance = new NPPayCenter();
        }
        return instance;
    }

    public NPPayListener getPayListener() {
        return payListener;
    }

    public void pay(Activity activity, NPPayInfo payInfo, NPPayListener listener) {
        payListener = listener;
        // TODO(issue 7): keep the order and show the pay-type chooser.
    }

    public void rechargeCurrency(Activity activity, String orderId, NPPayListener listener) {
        payListener = listener;
        // TODO(issue 7): pay the order on the web pay page.
    }

    public void rechargeWallet(Activity activity, String orderId, NPPayListener listener) {
        payListener = listener;
        // TODO(issue 7): re-issue the paid Google purchases not yet consumed.
    }
}
