/*
 * Contract for the user centre. It is initialised with a context, then login takes a mode and a
 * listener, and the account calls act on the user who is logged in: bind, logout, switch, real
 * name, anti-addiction and role submission. Most calls take the current activity. The lifecycle
 * methods are named after the activity callbacks they are meant to follow, and isLogined and
 * isFloatOpen report state without an activity.
 */
package com.netease.npsdk.usercenter;

import android.app.Activity;
import android.content.Context;

import com.netease.npsdk.base.NPLoginMode;
import com.netease.npsdk.helper.NPInfoListener;

import java.util.Map;

/**
 * The user centre's API: init, login and the account calls that NPSdkImpl makes.
 */
public interface UserManager {
    void init(Context context);

    void login(Activity activity, NPLoginMode loginMode, NPLoginListener loginListener);

    void bindAccount(Activity activity, NPBindAccountListener listener);

    void logout(Activity activity);

    void enterUserPlatform(Activity activity);

    void hideFloatView(Activity activity);

    void exit(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void realNameRegister(Activity activity, String name, String mobileNum, String IDNum,
                          NPRealNameRegListener listener);

    void antiAddictionQuery(Activity activity, NPInfoListener listener);

    boolean isLogined();

    void extendFunction(Activity activity, Map<String, String> info);

    void switchAccount(Activity activity);

    void showFloatView(Activity activity, int arg1);

    void submitRoleInfo(Activity activity, NPRoleInfo info, NPSubmitRoleListener callback);

    void showUserCenter(Activity activity);

    boolean hasCustomLoginToken(Activity activity);

    void saveCustomLoginInfo(String loginInfo, NPLoginListener loginListener);

    boolean isFloatOpen();
}
