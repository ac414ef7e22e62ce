/*
 * Receives either the response text or a failure text; upLoadInfo only logs both.
 */
package com.netease.npsdk.sh.tool;

/**
 * Answer of an account-agent call of HttpUtils, on the main thread: the JSON text, or
 * "networkerror".
 */
public interface HttpCallback {
    void onNetworkSuccess(String json);

    void onNetworkFailure(String errMsg);
}
