package com.netease.npsdk.usercenter.info;

import android.content.Context;

/**
 * Records the current account in the account history after a successful login.
 */
public class HistoryAccountsInfo {
    public static void setHistoryAccount(Context context) {
        // TODO(issue 4): record the current account in the history.
    }
}
