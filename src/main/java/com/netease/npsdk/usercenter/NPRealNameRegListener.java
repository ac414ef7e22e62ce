/*
 * Two callbacks split by outcome, each carrying only a message string.
 */
package com.netease.npsdk.usercenter;

/**
 * Result of realNameRegister.
 */
public interface NPRealNameRegListener {
    void onSuccess(String msg);

    void onFailure(String msg);
}
