/*
 * Single-method callback through which asynchronous queries report a code and a message.
 */
package com.netease.npsdk.helper;

/**
 * Answers an SDK query: code 0 is success (msg carries the value), other codes are failures
 * (13 a server refusal with the server's message, 10 a network error).
 */
public interface NPInfoListener {
    void onCallBack(int code, String msg);
}
