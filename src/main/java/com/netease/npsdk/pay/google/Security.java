package com.netease.npsdk.pay.google;

import android.app.Activity;

import com.netease.npsdk.sh.tool.BusinessCallback;

/**
 * Verifies a Google purchase with the server.
 */
public class Security {
    public static int sIndex;

    /** Answers the callback once, with BUSINESS_SUCCESS when the server accepts the purchase. */
    public static void verifyPurchase(Activity activity, String sku, String signedData, String signature,
                                      BusinessCallback callback) {
        // TODO(issue 7): ask the server with the ORDER_INFO chunk.
    }
}
