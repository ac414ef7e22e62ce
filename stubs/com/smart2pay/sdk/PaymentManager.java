// Stand-in for the Smart2Pay SDK (not the real library): a payment ends unpaid (onPaymentFailure) unless a test pays it; the listener hears it on the main thread.
package com.smart2pay.sdk;

import android.os.Handler;
import android.os.Looper;

import com.smart2pay.sdk.models.Payment;

import java.util.HashMap;

public class PaymentManager {
    private static boolean payNext;

    private final PaymentManagerEventListener listener;

    public interface PaymentManagerEventListener {
        void onPaymentFailure(Payment payment);

        void onPaymentSuccess(Payment payment, HashMap<String, Object> body);
    }

    public PaymentManager(PaymentManagerEventListener listener) {
        this.listener = listener;
    }

    /** Test only: the next payment is paid. */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** A paid payment's body holds its order id. */
    public void pay(final Payment payment) {
        final HashMap<String, Object> body = new HashMap<>();
        body.put("orderId", payment.getOrderId());
        final boolean paid;
        synchronized (PaymentManager.class) {
            paid = payNext;
            payNext = false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPaymentSuccess(payment, body);
                } else {
                    listener.onPaymentFailure(payment);
                }
            }
        });
    }
}
