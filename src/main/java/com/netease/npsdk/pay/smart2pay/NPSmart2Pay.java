package com.netease.npsdk.pay.smart2pay;

import android.app.Activity;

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

    public <T extends Activity & PaymentManager.PaymentManagerEventListener> void pay(T activity, int payType,
            Payment.PaymentProvider provider, NPSmart2PayListener listener) {
        // TODO(issue 7): create the payment and register the activity as its event listener.
    }
}
