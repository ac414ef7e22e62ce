/*
 * Single facade that forwards each game-facing call to one of two singletons. Account, session,
 * lifecycle and floating-view calls go to the UserManager taken from NPUserCenter, and payment
 * calls go to NPPayCenter. init must run before anything else, because it sets up what the other
 * calls read. The only logic of its own is checkGiftCode, which sends a one-field request and maps
 * the server's result to the listener's codes.
 */
package com.netease.npsdk.helper;

import android.app.Activity;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPLoginMode;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.usercenter.NPBindAccountListener;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.UserManager;
import com.netease.npsdk.usercenter.protocol.SessionRequest;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IUtils;

/**
 * The SDK behind NPSDKHelper: account calls go to the user centre, payment calls to the pay
 * centre.
 */
public class NPSdkImpl {
    /**
     * Created lazily under the class lock, and the private constructor keeps it the only instance.
     */
    private static NPSdkImpl instance;

    /**
     * Fetched once, when the facade is first built, and reused by every forwarding call. init's
     * billing step asks NPUserCenter again instead.
     */
    private final UserManager userManager = NPUserCenter.instance();

    private NPSdkImpl() {
    }

    public static synchronized NPSdkImpl instance() {
        if (instance == null) {
            instance = new NPSdkImpl();
        }
        return instance;
    }

    /**
     * IUtils first (the app id), then the URLs, then the user centre, which needs the Activity;
     * then Google billing, which the user centre's onStart queries.
     */
    public void init(Activity activity) {
        IUtils.init(activity);
        NPConst.init();
        userManager.init(activity);
        NPUserCenter.instance().initGooglePay();
    }

    public void bindAccount(Activity activity, NPBindAccountListener listener) {
        userManager.bindAccount(activity, listener);
    }

    public void login(Activity activity, NPLoginMode loginMode, NPLoginListener loginListener) {
        userManager.login(activity, loginMode, loginListener);
    }

    public void logout(Activity activity) {
        userManager.logout(activity);
    }

    public void switchAccount(Activity activity) {
        userManager.switchAccount(activity);
    }

    public void enterUserCenter(Activity activity) {
        userManager.showUserCenter(activity);
    }

    public void onStop(Activity activity) {
        userManager.onStop(activity);
    }

    public void onResume(Activity activity) {
        userManager.onResume(activity);
    }

    public void onStart(Activity activity) {
        userManager.onStart(activity);
    }

    public void onPause(Activity activity) {
        userManager.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        userManager.onDestroy(activity);
    }

    public void exit(Activity activity) {
        userManager.exit(activity);
    }

    public void showFloatView(Activity activity) {
        // Always passes 0 as the second argument.
        userManager.showFloatView(activity, 0);
    }

    public void hideFloatView(Activity activity) {
        userManager.hideFloatView(activity);
    }

    public void rechargeCurrency(Activity activity, String orderId, NPPayListener listener) {
        NPPayCenter.instance().rechargeCurrency(activity, orderId, listener);
    }

    public void rechargeWallet(Activity activity, String orderId, NPPayListener listener) {
        // The pay centre ignores orderId here and re-issues any paid Google purchases that have
        // not been consumed.
        NPPayCenter.instance().rechargeWallet(activity, orderId, listener);
    }

    public void pay(Activity activity, NPPayInfo payInfo, NPPayListener listener) {
        // The pay centre replaces its stored listener and order. A second pay before the first
        // answers therefore sends the first order's later result to the new listener.
        NPPayCenter.instance().pay(activity, payInfo, listener);
    }

    public void submitRoleInfo(Activity activity, NPRoleInfo roleInfo, NPSubmitRoleListener listener) {
        userManager.submitRoleInfo(activity, roleInfo, listener);
    }

    public void realNameRegister(Activity activity, String name, String mobileNum, String IDNum,
                                 NPRealNameRegListener listener) {
        userManager.realNameRegister(activity, name, mobileNum, IDNum, listener);
    }

    public void antiAddictionQuery(Activity activity, NPInfoListener listener) {
        userManager.antiAddictionQuery(activity, listener);
    }

    /** onCallBack(0, the gift), (13, the server's message) or (10, the network error text). */
    public void checkGiftCode(Activity activity, String code, final NPInfoListener listener) {
        SessionRequest request = new SessionRequest(activity) {
            @Override
            protected void answer(int result, String msg, IPR reader) {
                // The checks run in order: 0 stays 0, NETWORK_ERROR becomes 10, and every
                // remaining result becomes 13. The listener can tell refusals apart only by msg.
                listener.onCallBack(result == 0 ? 0 : result == NETWORK_ERROR ? 10 : 13, msg);
            }
        };
        // The gift code is the only field written into the body, prefixed by its length in
        // ULEB128.
        request.body.writeUTF8WithULEB128Length(code);
        request.send(NPSdkProtocol.GIFT_CODE_REQ, NPSdkProtocol.GIFT_CODE_RESP);
    }

    /**
     * Same call as enterUserCenter.
     */
    public void showUserCenter(Activity activity) {
        userManager.showUserCenter(activity);
    }

    public boolean hasCustomLoginToken(Activity activity) {
        return userManager.hasCustomLoginToken(activity);
    }

    public void saveCustomLoginInfo(String customToken, NPLoginListener listener) {
        userManager.saveCustomLoginInfo(customToken, listener);
    }
}
