// Stand-in for the Facebook SDK (not the real library): keeps whether it was initialized.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean initialized;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }
}
