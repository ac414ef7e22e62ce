/*
 * Same shape as logout but sent with the switch-account request tag. The reply is awaited under
 * the logout response tag, and local state is cleared whatever the answer.
 */
package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.bean.BoltrendResult;
import com.netease.npsdk.utils.IPR;

/**
 * Switches account: logs the user out and reports logoutSuccess(90881, SWITCH_ACCOUNT_MSG), as the
 * ChangeUser broadcast does; the game then logs in again.
 */
public class SwitchAccountProtocol {
    public SwitchAccountProtocol(final Activity activity, NPInfoListener listener) {
        new SessionRequest(activity) {
            @Override
            protected void answer(int result, String msg, IPR reader) {
                LogoutProtocol.clearLogin(activity);
                // Code 90881 with SWITCH_ACCOUNT_MSG lets the game tell a switch from a plain
                // logout, which uses code 0.
                NPUserCenter.instance().getLoginListener().logoutSuccess(90881, BoltrendResult.SWITCH_ACCOUNT_MSG);
            }
        }.send(NPSdkProtocol.SWITCH_ACCOUNT_REQ, NPSdkProtocol.LOGOUT_RESP);
    }
}
