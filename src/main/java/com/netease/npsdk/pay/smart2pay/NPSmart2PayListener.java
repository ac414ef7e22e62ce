/*
 * Callback pair through which a Smart2Pay payment reports its outcome with a code and message.
 */
package com.netease.npsdk.pay.smart2pay;

/**
 * Result of a Smart2Pay payment.
 */
public interface NPSmart2PayListener {
    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}
