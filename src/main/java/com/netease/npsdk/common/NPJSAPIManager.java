/*
 * Builds the JSON answer a payment web page receives when it asks for SDK values. Each requested
 * value is read at call time from the current user session, the app id or the SDK constants.
 */
package com.netease.npsdk.common;

import android.app.Activity;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * configs: the names the page asks for, separated by commas (appid, userid, token, sdkver,
     * lang, the values the SDK's own requests carry); the answer is a JSON object of the known ones.
     */
    public String getConifg(Activity activity, String configs) {
        JSONObject answer = new JSONObject();
        try {
            // String.valueOf turns a null list into the text null, which matches no name, so the
            // answer is {}. Unknown names are skipped and a repeated name overwrites its key. For
            // example, "appid, lang,foo" gives an object holding only appid and lang.
            for (String name : String.valueOf(configs).split(",")) {
                name = name.trim();
                if (name.equals("appid")) {
                    answer.put(name, String.valueOf(IUtils.getMiddleAppid()));
                } else if (name.equals("userid")) {
                    answer.put(name, String.valueOf(UserInfo.getUserId()));
                } else if (name.equals("token")) {
                    // Unlike userid, the token is put without String.valueOf, so a null session id
                    // leaves the token key out of the answer.
                    answer.put(name, UserInfo.getSessionId());
                } else if (name.equals("sdkver")) {
                    answer.put(name, NPConst.NPSDK_VERSION);
                } else if (name.equals("lang")) {
                    answer.put(name, NPConst.LANG);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer.toString();
    }
}
