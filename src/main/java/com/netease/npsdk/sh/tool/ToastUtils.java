/*
 * Shows the localised "logged in" toast; each getInstance call builds a fresh object bound to the
 * application context.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.widget.Toast;

import com.netease.npsdk.utils.ResourceUtils;

/**
 * The toast shown after each successful login.
 */
public class ToastUtils {
    private final Context context;

    private ToastUtils(Context context) {
        // Using the application context keeps the toast from holding a reference to the calling
        // activity.
        this.context = context.getApplicationContext();
    }

    public static ToastUtils getInstance(Context context) {
        return new ToastUtils(context);
    }

    public void show() {
        Toast.makeText(context, ResourceUtils.getString(context, "toastmsg_user_logined"), Toast.LENGTH_SHORT).show();
    }
}
