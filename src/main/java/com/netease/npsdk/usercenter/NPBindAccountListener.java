/*
 * Callback pair for one bind attempt; one of the two methods is called with a message.
 */
package com.netease.npsdk.usercenter;

/**
 * Result of bindAccount: onFailure gets "has_bind" or "bind_failure".
 */
public interface NPBindAccountListener {
    void onSuccess(String msg);

    void onFailure(String msg);
}
