/*
 * Copies UserInfo's current account into AccountUtil, so it must run after UserInfo holds the new
 * login.
 */
package com.netease.npsdk.usercenter.info;

import android.content.Context;

import com.netease.npsdk.sh.tool.AccountUtil;

/**
 * Records the current account in the account history after a successful login (AccountUtil's
 * record of the accounts logged in).
 */
public class HistoryAccountsInfo {
    public static void setHistoryAccount(Context context) {
        AccountUtil.setAccount(context, UserInfo.getAccount());
    }
}
