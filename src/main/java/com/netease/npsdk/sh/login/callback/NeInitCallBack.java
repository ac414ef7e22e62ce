/*
 * Receives the outcome of LoginInfo.initLoginConfig, exactly one of the two calls.
 */
package com.netease.npsdk.sh.login.callback;

/**
 * Result of loading the SDK's login and pay configuration.
 */
public interface NeInitCallBack {
    void onInitSuccess();

    void onInitFail(String msg);
}
