/*
 * SummitRoleInfoProtocol calls onSuccess on result 0 and onFailure otherwise, passing the server's
 * message or the network error text.
 */
package com.netease.npsdk.usercenter;

/**
 * Result of submitRoleInfo.
 */
public interface NPSubmitRoleListener {
    void onSuccess(String msg);

    void onFailure(String msg);
}
