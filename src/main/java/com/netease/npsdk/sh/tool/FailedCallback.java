/*
 * Single-method callback that AutoLoginDialog.autoLogin calls once when its login does not
 * succeed.
 */
package com.netease.npsdk.sh.tool;

/**
 * Told when a login attempt fails, with the reason ("" for a server refusal, or a network note).
 */
public interface FailedCallback {
    void onFailed(String msg);
}
