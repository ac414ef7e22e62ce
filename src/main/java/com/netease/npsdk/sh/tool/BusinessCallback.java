/*
 * One-method callback that hands over a BusinessResult for the caller to compare with
 * BUSINESS_SUCCESS.
 */
package com.netease.npsdk.sh.tool;

/**
 * Told the server's verdict on a piece of business such as a purchase.
 */
public interface BusinessCallback {
    void onResult(BusinessResult businessResult);
}
