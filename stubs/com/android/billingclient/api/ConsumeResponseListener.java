// Stand-in for Google Play Billing (2.x-era API, not the real library): hears the consume answer.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
