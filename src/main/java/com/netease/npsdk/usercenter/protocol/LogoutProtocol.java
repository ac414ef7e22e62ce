/*
 * Runs the logout through a session request. The answer callback, which also runs on a network
 * failure, clears local state first and then tells the game. clearLogin has package access so that
 * SwitchAccountProtocol reuses the same clearing.
 */
package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.bean.LoginSettings;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.bean.BoltrendResult;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IUtils;

/**
 * Logs the current user out: tells the server, clears the login state and reports logoutSuccess.
 * The user is logged out here whatever the server answers.
 */
public class LogoutProtocol {
    public LogoutProtocol(final Activity activity, NPInfoListener listener) {
        new SessionRequest(activity) {
            @Override
            protected void answer(int result, String msg, IPR reader) {
                // State is cleared before logoutSuccess, so the game is told only after the
                // session is gone from memory.
                clearLogin(activity);
                NPUserCenter.instance().getLoginListener().logoutSuccess(0, BoltrendResult.LOGOUT_MSG);
            }
        }.send(NPSdkProtocol.LOGOUT_REQ, NPSdkProtocol.LOGOUT_RESP);
    }

    /** The login state in memory and in AccountUtil, as the profile screen's logout clears it. */
    static void clearLogin(Activity activity) {
        // In the code shown, this is called only from answer callbacks, after the request has
        // already carried the old session.
        LoginSettings.getInstance(activity).putLogin(false);
        IUtils.setLoginFlag(false);
        AccountUtil.setLoginFlag(activity, false);
        UserInfo.reset();
        NPUserCenter.instance().hideFloatView(activity);
    }
}
