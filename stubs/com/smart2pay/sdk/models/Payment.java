// Stand-in for the Smart2Pay SDK (not the real library): a payment of an order through one provider.
package com.smart2pay.sdk.models;

public class Payment {
    private final PaymentProvider provider;
    private final String orderId;

    public Payment(PaymentProvider provider, String orderId) {
        this.provider = provider;
        this.orderId = orderId;
    }

    public PaymentProvider getType() {
        return provider;
    }

    public String getOrderId() {
        return orderId;
    }

    public enum PaymentProvider {
        ALIPAY
    }
}
