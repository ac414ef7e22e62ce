// Stand-in for Google Play Billing (2.x-era API, not the real library): one purchase of the history.
package com.android.billingclient.api;

/**
 * Unlike Play Billing's record, offers no getSku or getPurchaseToken.
 */
public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
