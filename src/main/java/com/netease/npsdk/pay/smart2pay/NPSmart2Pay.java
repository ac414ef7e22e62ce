/*
 * Starts a Smart2Pay payment for the order NomOrderInfo currently holds, so NPPayCenter.pay must
 * have published an order first. The activity passed in is both the payment manager's event
 * listener and where the outcomes arrive; the NPSmart2PayListener hears only the early refusal.
 */
package com.netease.npsdk.pay.smart2pay;

import android.text.TextUtils;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NomOrderInfo;
import com.netease.npsdk.utils.LogHelper;
import com.smart2pay.sdk.PaymentManager;
import com.smart2pay.sdk.models.Payment;

/**
 * Smart2Pay payments: the paying activity hears the payment's events.
 */
public class NPSmart2Pay {
    private static NPSmart2Pay instance;

    public static synchronized NPSmart2Pay instance() {
        if (instance == null) {
            instance = new NPSmart2Pay();
        }
        return instance;
    }

    /**
     * Pays the current order (NomOrderInfo); the listener hears only a payment that cannot be
     * made (no order number), the activity hears the payment's outcome.
     */
    public void pay(PaymentManager.PaymentManagerEventListener activity, int payType, Payment.PaymentProvider provider,
                    NPSmart2PayListener listener) {
        String orderId = NomOrderInfo.getOrderId();
        LogHelper.log("NPSmart2Pay pay: type " + payType + " order " + orderId);
        // An empty or null order id stops here with PAY_SAVE_ORDERNUM_FAIL, and no payment manager
        // is built. NomOrderInfo's empty starting order, before any pay, also ends here.
        if (TextUtils.isEmpty(orderId)) {
            listener.onFail(NPConst.PAY_SAVE_ORDERNUM_FAIL, "no order number");
            return;
        }
        // payType reaches only the log, so the provider alone selects the payment method.
        new PaymentManager(activity).pay(new Payment(provider, orderId));
    }
}
