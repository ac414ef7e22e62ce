/*
 * A lazily created singleton over a private SharedPreferences file; putLogin stores the "login"
 * flag with apply, which writes in the background.
 */
package com.netease.npsdk.sh.login.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved "logged in" setting.
 */
public class LoginSettings {
    /**
     * Created on the first getInstance call; contexts passed to later calls are ignored.
     */
    private static LoginSettings instance;
    private final SharedPreferences sp;

    private LoginSettings(Context context) {
        // Uses the application context, so the long-lived singleton does not keep an Activity
        // alive.
        sp = context.getApplicationContext().getSharedPreferences("sp_nesh_login_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized LoginSettings getInstance(Context context) {
        if (instance == null) {
            instance = new LoginSettings(context);
        }
        return instance;
    }

    public void putLogin(boolean login) {
        sp.edit().putBoolean("login", login).apply();
    }
}
