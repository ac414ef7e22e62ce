package com.netease.npsdk.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;

/**
 * Logs the saved user in again (active mode); failure shows the login screen.
 */
public class AutoLoginDialog extends Dialog {
    public AutoLoginDialog(Activity activity) {
        super(activity);
        // TODO(issue 5): log in with the saved token.
    }
}
