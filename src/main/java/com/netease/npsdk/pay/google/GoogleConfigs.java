/*
 * Keeps one pending Google order as JSON text in private shared preferences. There is a single
 * slot, so adding an order replaces the previous one, and reading rebuilds an OrderInfo.
 */
package com.netease.npsdk.pay.google;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.npsdk.base.OrderInfo;

/**
 * Google configuration and the pending Google order, kept across restarts.
 */
public class GoogleConfigs {
    /** The OAuth web client id that Google sign-in asks id tokens for. */
    public static String CLIENT_ID = "";

    private static GoogleConfigs instance;
    private final SharedPreferences sp;

    private GoogleConfigs(Context context) {
        // Holds the application context, so the singleton does not keep whichever Activity first
        // asked for it.
        sp = context.getApplicationContext().getSharedPreferences("sp_nesh_google_order", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleConfigs getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleConfigs(context);
        }
        return instance;
    }

    public void addOerderInfo(String orderJson) {
        // apply writes to disk in the background, but a read right afterwards in the same process
        // already sees the new value.
        sp.edit().putString("order", orderJson).apply();
    }

    /** The pending order, null when there is none. */
    public OrderInfo getOrderInfo() {
        String json = sp.getString("order", null);
        // Stored text that does not parse also yields null, through fromOrderJson.
        return json == null ? null : OrderInfo.fromOrderJson(json);
    }
}
