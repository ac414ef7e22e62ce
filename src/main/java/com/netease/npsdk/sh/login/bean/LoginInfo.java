package com.netease.npsdk.sh.login.bean;

import android.content.Context;

import com.netease.npsdk.sh.login.callback.NeInitCallBack;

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
    public static int mRegion;
    /** Whether the phone account has a password (from the verify-code answer). */
    public static int mHavePass;
    public static long privacyFlag;
    public static long isWestern;
    public static long isRealNameAuth;
    public static String mAgreeMentUrl = "";
    public static long mAgreeMentVersion;
    public static String mPrivacyUrl = "";
    public static long mPrivacyVersion;
    /** -1: no announcement. */
    public static long mAnnouncementVersion = -1;
    /** 0 none, 1 once a day, 2 always, 3 until the player closes it for good. */
    public static int mAnnouncementType;
    private static boolean silentLogin;

    public static boolean isSilentLogin() {
        return silentLogin;
    }

    /** Loads the configuration; on success sets NPConst.INIT_SUCCESS, then calls onInitSuccess. */
    public static void initLoginConfig(Context context, NeInitCallBack callBack) {
        // TODO(issue 4): load the configuration from the server.
    }
}
