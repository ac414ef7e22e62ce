/*
 * Stores one int per user id in the "CollectDeclare" preferences file, so each account on the
 * device keeps its own answer.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;

import com.netease.npsdk.usercenter.info.UserInfo;

/**
 * The current user's answer to the EU data-collection declaration: 0 not yet accepted.
 */
public class SpUtils {
    private static final String COLLECT_DECLARE = "CollectDeclare";

    /**
     * The key is the current user id as text; an id that was never stored reads as 0.
     */
    public static int getCollectDeclareFlag(Context context) {
        return context.getSharedPreferences(COLLECT_DECLARE, Context.MODE_PRIVATE)
                .getInt(String.valueOf(UserInfo.getUserId()), 0);
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences show the new value to
     * getCollectDeclareFlag at once.
     */
    public static void setCollectDeclareFlag(Context context, int flag) {
        context.getSharedPreferences(COLLECT_DECLARE, Context.MODE_PRIVATE).edit()
                .putInt(String.valueOf(UserInfo.getUserId()), flag).apply();
    }
}
