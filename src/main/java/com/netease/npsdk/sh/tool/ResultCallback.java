/*
 * Reports an operation's outcome: typed data on success, a text description on failure.
 */
package com.netease.npsdk.sh.tool;

public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFailed(String desc);
}
