package com.netease.npsdk.common;

import android.app.Activity;

/**
 * Answers the pay page's requests for the SDK's values.
 */
public class NPJSAPIManager {
    private static NPJSAPIManager instance;

    public static synchronized NPJSAPIManager getInstance() {
        if (instance == null) {
            instance = new NPJSAPIManager();
        }
        return instance;
    }

    public String getConifg(Activity activity, String configs) {
        // TODO(issue 7): answer with the SDK's values.
        return "";
    }
}
