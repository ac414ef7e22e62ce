/*
 * Static entry point for the game; most methods forward to NPSdkImpl.instance(). initConfig and
 * login first check NPConst.INIT_SUCCESS and, when it is false, run LoginInfo.initLoginConfig and
 * carry on in its callback. The latest login and pay listeners are kept in static fields, which
 * each login, saveCustomLoginInfo, recharge or supported pay call overwrites. initApplication is
 * meant for the Application; init sets NPConst.LANG before delegating.
 */
package com.netease.npsdk.helper;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import com.netease.npsdk.base.NPActivityLifecycle;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPLoginMode;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPBindAccountListener;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * NPSDKHelper.java
 * 工具类
 *
 */
public class NPSDKHelper {

    /**
     * The callback in login reads this field, not its own parameter. A second login call made
     * before config init finishes therefore sends the first call's result to the newer listener.
     */
    public static NPLoginListener loginListener;
    public static NPPayListener payListener;

    /**
     * 初始化SDK
     *
     * @param activity 用于初始化的activity
     */
    public static void init(Activity activity) {
        // Set before delegating, so LANG already holds the activity's language when NPSdkImpl.init
        // runs.
        NPConst.LANG = ToolUtils.getLanguage(activity);
        LogHelper.log("lg++++++" + ToolUtils.getLanguage(activity));
        NPSdkImpl.instance().init(activity);
    }

    /**
     * 查询SDK 初始化状态
     */
    public static boolean isInitSuccess() {
        return NPConst.INIT_SUCCESS;
    }


    /**
     * 初始化SDK 、 支付配置
     */
    public static void initConfig(Activity activity, final NeInitCallBack callBack) {
        // If init already succeeded, onInitSuccess fires at once on the caller's thread; otherwise
        // it fires whenever initLoginConfig reports. callBack is used in every branch, so it must
        // not be null.
        if (!NPConst.INIT_SUCCESS) {
            LoginInfo.initLoginConfig(activity, new NeInitCallBack() {
                @Override
                public void onInitSuccess() {
                    callBack.onInitSuccess();
                }

                @Override
                public void onInitFail(String msg) {
                    callBack.onInitFail(msg);
                }
            });
        } else {
            callBack.onInitSuccess();
        }
    }

    /**
     * 绑定账号
     */
    public static void bindAccount(Activity activity, NPBindAccountListener listener){
        // Does nothing unless the SDK is initialised and a user is logged in; in that case the
        // listener is never called.
        if (NPConst.INIT_SUCCESS && IUtils.getLoginFlag()){
            NPSdkImpl.instance().bindAccount(activity,listener);
        }
    }


    /**
     * 以默认方式登录
     *
     * @param activity 登录activity
     */
    public static void login(final Activity activity, final NPLoginListener loginListener) {
        // The default mode is NPLoginMode.WELSALIX_LOGIN.
        login(activity, NPLoginMode.WELSALIX_LOGIN, loginListener);
    }

    /**
     * 以指定方式登录
     *
     * @param activity 登录activity
     */
    public static void login(final Activity activity, final NPLoginMode loginMode, final NPLoginListener loginListener) {
        // Stored before the init check so that the init callback can reach it.
        NPSDKHelper.loginListener = loginListener;
        if (!NPConst.INIT_SUCCESS) {
            LoginInfo.initLoginConfig(activity, new NeInitCallBack() {
                @Override
                public void onInitSuccess() {
                    NPSdkImpl.instance().login(activity, loginMode, NPSDKHelper.loginListener);
                }

                @Override
                public void onInitFail(String msg) {
                    if (NPSDKHelper.loginListener != null) {
                        // The null check matters here, because a null listener is accepted and
                        // stored.
                        NPSDKHelper.loginListener.loginFail(NPConst.INIT_FAIL);
                    }
                }
            });
        } else {
            // Already initialised, so this delegates right away with the listener passed in.
            NPSdkImpl.instance().login(activity, loginMode, loginListener);
        }
    }

    /**
     * 注销
     *
     * @param activity
     */
    public static void logout(Activity activity) {
        NPSdkImpl.instance().logout(activity);
    }

    /**
     * 切换账号
     *
     * @param activity
     */
    public static void switchAccount(Activity activity) {
        NPSdkImpl.instance().switchAccount(activity);
    }

    /**
     * 进入用户中心
     *
     * @param activity 弹出用户中心的activity
     */
    public static void enterUserCenter(Activity activity) {
        NPSdkImpl.instance().enterUserCenter(activity);
    }

    /**
     * 生命周期回调
     */
    public static void onStop(Activity activity) {
        NPSdkImpl.instance().onStop(activity);
    }

    public static void onResume(Activity activity) {
        NPSdkImpl.instance().onResume(activity);
    }

    public static void onStart(Activity activity) {
        NPSdkImpl.instance().onStart(activity);
    }

    public static void onPause(Activity activity) {
        NPSdkImpl.instance().onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        NPSdkImpl.instance().onDestroy(activity);
    }

    /**
     * 退出游戏
     */
    public static void exit(Activity activity) {
        NPSdkImpl.instance().exit(activity);
    }

    /**
     * 显示SDK悬浮窗口
     *
     * @param activity 需要显示悬浮窗口的activity
     */
    public static void showFloatView(Activity activity) {
        NPSdkImpl.instance().showFloatView(activity);
    }

    /**
     * 隐藏SDK悬浮窗口
     *
     * @param activity 需要隐藏悬浮窗口的activity
     */
    public static void hideFloatView(Activity activity) {
        NPSdkImpl.instance().hideFloatView(activity);
    }

    /**
     * 计费充值
     */
    public static void rechargeCurrency(Activity activity, String orderId, NPPayListener rechargeListener) {
        // Stored before delegating so the latest recharge listener stays reachable through the
        // static field.
        payListener = rechargeListener;
        NPSdkImpl.instance().rechargeCurrency(activity, orderId, rechargeListener);
    }

    /**
     * 补单充值
     */
    public static void rechargeWallet(Activity activity, String orderId, NPPayListener rechargeListener) {
        payListener = rechargeListener;
        NPSdkImpl.instance().rechargeWallet(activity, orderId, rechargeListener);
    }

    /**
     * 支付接口
     *
     * @param activity
     * @param payListener
     */
    public static void pay(Activity activity, NPPayInfo npPayInfo, NPPayListener payListener) {
        // Paying needs at least one pay type in LoginInfo.mListPayTypes.
        if (LoginInfo.mListPayTypes != null && LoginInfo.mListPayTypes.size() > 0) {
            NPSDKHelper.payListener = payListener;
            NPSdkImpl.instance().pay(activity, npPayInfo, payListener);
        } else {
            // With no pay types, this shows a toast and reports payFail with code 3. The static
            // payListener is left unchanged, and the parameter must not be null.
            Toast.makeText(activity, ResourceUtils.getString(activity, "errormsg_pay_no_support"), Toast.LENGTH_LONG).show();
            payListener.payFail(3, "pay failed");
        }

    }

    /**
     * 提交上报角色信息
     *
     * @param activity
     * @param roleInfo
     * @param listener
     */
    public static void submitRoleInfo(Activity activity, NPRoleInfo roleInfo, NPSubmitRoleListener listener) {
        NPSdkImpl.instance().submitRoleInfo(activity, roleInfo, listener);
    }

    /**
     * 游戏方实名制认证
     *
     * @param activity
     * @param name
     * @param mobileNum
     * @param IDNum
     * @param listener
     */
    public static void realNameRegister(Activity activity, String name, String mobileNum, String IDNum, final NPRealNameRegListener listener) {
        NPSdkImpl.instance().realNameRegister(activity, name, mobileNum, IDNum, listener);
    }

    public static void antiAddictionQuery(Activity activity, final NPInfoListener listener) {
        NPSdkImpl.instance().antiAddictionQuery(activity, listener);
    }

    /**
     * 礼包码领取
     *
     * @param activity
     * @param code     礼包码
     * @param listener
     */
    public static void checkGiftCode(Activity activity, String code, final NPInfoListener listener) {
        NPSdkImpl.instance().checkGiftCode(activity, code, listener);
    }

    /**
     * 获取当前SDK版本信息
     *
     * @return SDK版本
     */
    public static String getSdkVersion() {
        return NPConst.NPSDK_VERSION;
    }


    /**
     * 显示用户中心
     *
     * @param activity
     */
    public static void showUserCenter(Activity activity) {
        NPSdkImpl.instance().showUserCenter(activity);
    }


    /**
     * 用户是否实名认证
     *
     * @param activity
     */
    public static boolean isRealnameVerified(Activity activity) {
        // Returns false when no one is logged in, after showing a short toast. Otherwise it
        // returns true only when the verified state equals REAL_NAME_SUCCESS.
        boolean isUserVerified = false;
        if (!IUtils.getLoginFlag()) {
            Toast.makeText(activity, "用户还未登录", Toast.LENGTH_SHORT).show();
        } else {
            isUserVerified = UserInfo.getVerified() == UserInfo.REAL_NAME_SUCCESS;
        }
        return isUserVerified;
    }


    /**
     * 是否有第三方账号登录token
     *
     * @param activity
     */
    public static boolean hasCustomLoginToken(Activity activity) {
        return NPSdkImpl.instance().hasCustomLoginToken(activity);
    }

    /**
     * 设置第三方账号登录信息
     *
     * @param activity
     * @param listener
     */
    public static void saveCustomLoginInfo(Activity activity, String customToken, NPLoginListener listener) {
        // Stored before delegating, as login does, so later login results can reach the listener
        // through the static field.
        loginListener = listener;
        NPSdkImpl.instance().saveCustomLoginInfo(customToken, listener);
    }

    public static void initApplication(Application context) {
        // Only the main process tracks activities; other processes register nothing.
        if (ToolUtils.isMainProcess(context)) {
            // The list is set before registering, so it is already in place when the first
            // lifecycle callback arrives.
            NPActivityLifecycle.setActivityList(new ArrayList<>());
            context.registerActivityLifecycleCallbacks(new NPActivityLifecycle());
        }
    }

}
