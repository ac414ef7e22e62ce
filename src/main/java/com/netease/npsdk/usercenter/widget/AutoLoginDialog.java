/*
 * Shows a waiting dialog that cannot be cancelled and, from its constructor, starts autoLogin with
 * the user id, session and login type held in UserInfo. autoLogin sends AUTO_LOGIN_REQ and parses
 * the LOGIN_RESP chunk. On result 0 it refills UserInfo and hands off to WelsalixLoginUtils'
 * success chain. Failures reach a FailedCallback: a network failure only toasts and reports
 * loginFail, while a refusal clears the saved login and then either reports an invalid custom
 * token or reopens the login screens.
 */
package com.netease.npsdk.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Toast;

import com.netease.npsdk.base.NPLoginMode;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.FailedCallback;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;

import java.net.ProtocolException;

/**
 * Logs the saved user in again (active mode); failure shows the login screen.
 */
public class AutoLoginDialog extends Dialog {
    public AutoLoginDialog(final Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(activity, "ne_sh_auto_login"));
        setCancelable(false);
        // The request starts while the dialog is being constructed, before show is called, and the
        // answer closes it through hideAutoLogin.
        autoLogin(activity, UserInfo.getUserId(), UserInfo.getSessionId(), UserInfo.getLoginType(), new FailedCallback() {
            @Override
            public void onFailed(String msg) {
                // A network failure leaves the saved account, token and login flags untouched.
                if ("networkerror".equals(msg)) {
                    String text = ResourceUtils.getString(activity, "toastmsg_network_error");
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    NPUserCenter.instance().getLoginListener().loginFail(text);
                    return;
                }
                // As AutoLoginTokenFragment: the saved login is cleared; a custom login is refused,
                // any other shows the login screens again.
                Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_login_fail"), Toast.LENGTH_LONG).show();
                // A refusal wipes the saved account, the token and both login flags, so nothing of
                // the refused session stays saved.
                AccountUtil.setAccount(activity, "");
                AccountUtil.setLoginToken(activity, "");
                AccountUtil.setLoginFlag(activity, false);
                IUtils.setLoginFlag(false);
                // Type -2 is reported to the game as an invalid custom token instead of opening
                // the login screens.
                if (UserInfo.getLoginType() == -2) {
                    NPUserCenter.instance().getLoginListener().loginFail("CustomerLoginTokenInvalid");
                } else {
                    NPUserCenter.instance().login(activity, NPLoginMode.WELSALIX_LOGIN, NPUserCenter.instance().getLoginListener());
                }
            }
        });
    }

    /**
     * Sends AUTO_LOGIN_REQ for the user and session. On result 0 UserInfo becomes that user with
     * that login type and the normal success chain runs on the activity; otherwise failed hears ""
     * (refused) or "networkerror". The auto-login dialog, if shown, closes when the answer comes.
     */
    public static void autoLogin(final Activity activity, long userId, String session, final int type,
                                 final FailedCallback failed) {
        IPW writer = new IPW();
        writer.writeU64(userId);
        writer.writeUTF8WithULEB128Length(session);
        // LOGIN_RESP is the response tag, so the answer is parsed with the same chunk parser as a
        // normal login.
        new ComReq().request(activity, 1, true, writer, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reader, String notes) {
                        // The dialog is hidden first on every path, so it never stays up once an
                        // answer has arrived.
                        NPUserCenter.hideAutoLogin();
                        LoginRespChunk chunk = null;
                        if (result) {
                            ProtocolParser parser = new ProtocolParser();
                            parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, new LoginRespChunkParser());
                            try {
                                // A failed call, a reply that will not parse, and a reply without
                                // a LOGIN_RESP chunk all leave chunk null, and all three are
                                // reported as "networkerror".
                                chunk = (LoginRespChunk) parser.parse(reader.byteArray()).get(NPSdkProtocol.LOGIN_RESP);
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                        }
                        if (chunk == null) {
                            failed.onFailed("networkerror");
                        } else if (chunk.result != 0) {
                            // Any non-zero result counts as a refusal, and the callback receives
                            // "" as the refusal marker.
                            failed.onFailed("");
                        } else {
                            // The login type comes from the caller, not from the reply; every
                            // other field, including a new session, is replaced from the chunk.
                            UserInfo.setLoginType(type);
                            UserInfo.setSessionId(chunk.sessionId);
                            UserInfo.setUserId(chunk.userId);
                            UserInfo.setVerified(chunk.verified);
                            UserInfo.setUserName(chunk.userName);
                            UserInfo.setExpireAt(chunk.expireAt);
                            UserInfo.setTicket(chunk.ticket);
                            // The login time is the local clock at the moment the answer arrives.
                            UserInfo.setLoginTime(System.currentTimeMillis());
                            UserInfo.setAccount(chunk.account);
                            UserInfo.setAvatarUrl(chunk.avatar);
                            UserInfo.setAdult(chunk.adult);
                            UserInfo.setUserTag(chunk.userTag);
                            UserInfo.setHasPswd(chunk.hasPswd);
                            UserInfo.setCountry(chunk.country);
                            UserInfo.setMaskAccount(chunk.maskAccount);
                            // For type 5, the user id and the new session are recorded through
                            // AccountUtil as the guest account.
                            if (type == 5) {
                                AccountUtil.recordGuestAccount(activity, String.valueOf(chunk.userId), chunk.sessionId);
                            }
                            // The context is set before onMailLoginSuccess, so the shared success
                            // steps run against this activity.
                            WelsalixLoginUtils.getInstance().setCurrentContext(activity);
                            WelsalixLoginUtils.getInstance().onMailLoginSuccess();
                        }
                    }
                });
    }
}
