/*
 * Holds the server's init configuration in static fields that the login, pay and profile screens
 * read directly. initLoginConfig fetches "config", parses both id arrays into new lists and then
 * assigns each field in turn. It sets NPConst.INIT_SUCCESS before calling onInitSuccess, and any
 * JSON failure goes to onInitFail instead. The fields are meaningful only after a successful init;
 * before that they hold their defaults.
 */
package com.netease.npsdk.sh.login.bean;

import android.content.Context;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The login and pay configuration the server gives at init.
 */
public class LoginInfo {
    /** Login types offered, never null. */
    public static List<LoginType> mListLoginTypes = new ArrayList<>();
    /** Pay type ids (PayConst) offered, never null. */
    public static List<Integer> mListPayTypes = new ArrayList<>();
    /** Which login screen the active mode shows: 0 phone, 1 and 2 third-party, 3 account. */
    public static int mType;
    /** 0: the float view is on. */
    public static int mFloatView;
    /**
     * Taken from the config's "region".
     */
    public static int mRegion;
    /** Whether the phone account has a password (from the verify-code answer). */
    public static int mHavePass;
    /**
     * privacyFlag, isWestern and isRealNameAuth are copied from the config's keys of the same
     * names.
     */
    public static long privacyFlag;
    public static long isWestern;
    public static long isRealNameAuth;
    /**
     * Stays "" until init; NeUserHelpActivity then falls back to its bundled page.
     */
    public static String mAgreeMentUrl = "";
    public static long mAgreeMentVersion;
    public static String mPrivacyUrl = "";
    public static long mPrivacyVersion;
    /** -1: no announcement. */
    public static long mAnnouncementVersion = -1;
    /** 0 none, 1 once a day, 2 always, 3 until the player closes it for good. */
    public static int mAnnouncementType;
    /** The announcement's page. */
    public static String mAnnouncementUrl = "";
    /**
     * Only reachable through isSilentLogin; it is true when the config's "silentLogin" equals 1.
     */
    private static boolean silentLogin;

    public static boolean isSilentLogin() {
        return silentLogin;
    }

    /**
     * Loads the configuration (the account-agent api "config"); on success sets
     * NPConst.INIT_SUCCESS, then calls onInitSuccess. The callback runs on the main thread.
     */
    public static void initLoginConfig(Context context, final NeInitCallBack callBack) {
        HttpUtils.acAgentHttpGetAsync("config", new HttpCallback() {
            @Override
            public void onNetworkSuccess(String json) {
                try {
                    JSONObject config = new JSONObject(json);
                    // Both lists are built in locals, so bad "loginTypes" or "payTypes" data
                    // leaves the previous lists in place.
                    List<LoginType> loginTypes = new ArrayList<>();
                    JSONArray types = config.getJSONArray("loginTypes");
                    for (int i = 0; i < types.length(); i++) {
                        LoginType loginType = new LoginType();
                        // getInt throws on a non-numeric entry, which fails the whole init.
                        loginType.setType(types.getInt(i));
                        loginTypes.add(loginType);
                    }
                    List<Integer> payTypes = new ArrayList<>();
                    types = config.getJSONArray("payTypes");
                    for (int i = 0; i < types.length(); i++) {
                        payTypes.add(types.getInt(i));
                    }
                    // From here on, fields are set one at a time. A missing key further down
                    // leaves the earlier fields updated and the later ones unchanged.
                    mListLoginTypes = loginTypes;
                    mListPayTypes = payTypes;
                    mType = config.getInt("mType");
                    // Any value other than 1, 0 included, turns silent login off.
                    silentLogin = config.getInt("silentLogin") == 1;
                    mFloatView = config.getInt("floatView");
                    mRegion = config.getInt("region");
                    privacyFlag = config.getLong("privacyFlag");
                    isWestern = config.getLong("isWestern");
                    isRealNameAuth = config.getLong("isRealNameAuth");
                    mPrivacyUrl = config.getString("privacyUrl");
                    mPrivacyVersion = config.getLong("privacyVersion");
                    mAgreeMentUrl = config.getString("agreementUrl");
                    mAgreeMentVersion = config.getLong("agreementVersion");
                    mAnnouncementType = config.getInt("announcementType");
                    mAnnouncementVersion = config.getLong("announcementVersion");
                    // optString turns a missing "announcementUrl" into "", while every other key
                    // here is required and fails the init when missing.
                    mAnnouncementUrl = config.optString("announcementUrl");
                } catch (JSONException e) {
                    // INIT_SUCCESS is not set on this path, and onInitSuccess is not called.
                    callBack.onInitFail(e.getMessage());
                    return;
                }
                // Set before the callback so that code run from onInitSuccess already sees init as
                // done.
                NPConst.INIT_SUCCESS = true;
                callBack.onInitSuccess();
            }

            @Override
            public void onNetworkFailure(String errMsg) {
                callBack.onInitFail(errMsg);
            }
        });
    }
}
