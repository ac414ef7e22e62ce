/*
 * Immutable wrapper of one result code; BUSINESS_SUCCESS is the only code named here, and every
 * other value counts as not successful.
 */
package com.netease.npsdk.sh.tool;

/**
 * The server's verdict on a piece of business: BUSINESS_SUCCESS or another code.
 */
public class BusinessResult {
    public static final int BUSINESS_SUCCESS = 0;

    private final int resultCode;

    public BusinessResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
