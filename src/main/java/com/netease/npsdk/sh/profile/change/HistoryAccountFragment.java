/*
 * Lists the saved accounts, leaving out the one already in use, and logs in again with a chosen
 * entry's stored uid and token. initAccountList filters the shared account list into the adapter.
 * A row tap comes back through doLogin, which stores the user in mUser and calls autoLogin.
 * autoLogin sends the request, parses the reply and copies the result into UserInfo.
 * handleLoginResult then decides what follows: privacy or announcement screens on success, a
 * type-specific login page when the login is rejected, or a toast.
 */
package com.netease.npsdk.sh.profile.change;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.customview.PageFragment;
import com.netease.npsdk.sh.login.UserLoginCommon;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.sh.protocol.ProtocolManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.SpUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.WelsalixLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.NoDoubleClickListener;
import com.netease.npsdk.utils.ResourceUtils;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

public class HistoryAccountFragment extends PageFragment {
    private GridView mListView;
    private TextView mOtherLogin;
    private HistoryAccountAdapter mAdapter;
    NeChangeAccountActivity mActivity;
    User mUser;
    /**
     * These are the three result codes handleLoginResult switches on. NETWORK_ERROR also covers a
     * reply that fails to parse.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    /**
     * A new dialog is created for each autoLogin call. It is dismissed in the reply callback, or
     * in onDestroy if it is still showing.
     */
    LoadingDialog mLoadingDialog;
    /**
     * Login type of the chosen entry, kept so it can be stored in UserInfo once the reply arrives.
     */
    int mLoginType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"ne_sh_change_account_fragment"), null);
        mListView = view.findViewById(ResourceUtils.getResourceId(getActivity(),"listview"));
        // The grid has two columns in landscape and one in portrait.
        mListView.setNumColumns(NPUserCenter.instance().isLandScreen() ? 2 : 1);
        // A transparent selector means a tap draws no highlight on the row.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mOtherLogin = view.findViewById(ResourceUtils.getResourceId(getActivity(),"other_login"));
        mOtherLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Activity activity = getActivity();
                // Only a NeChangeAccountActivity host can switch to the login-type page; any other
                // host ignores the tap.
                if (activity instanceof NeChangeAccountActivity) {
                    ((NeChangeAccountActivity)activity).startToSelectLogin();
                }
            }
        });
        initAccountList();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NeChangeAccountActivity, or this cast throws ClassCastException. Both
        // overloads set mActivity, since older platform levels call only the Activity form.
        mActivity = ((NeChangeAccountActivity) activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = ((NeChangeAccountActivity) context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears mActivity and dismisses a dialog that is still showing, so the dialog window is
        // not left open after the fragment is destroyed.
        mActivity = null;
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Builds a new list, so deletions made in the adapter do not touch NPUserCenter's list. An
     * entry is dropped only when both its uid and its type match the current login. For example,
     * with user 42 logged in by type 2, entry (42, 2) is skipped while (42, 7) and (55, 2) stay.
     * Each uid must parse as a long, or parseLong throws.
     */
    private void initAccountList() {
        List<User> accountList = new ArrayList<>();
        for (User user : NPUserCenter.instance().accountList) {
            if (Long.parseLong(user.getUid()) == UserInfo.getUserId()) {
                if (user.getType() != UserInfo.getLoginType()) {
                    accountList.add(user);
                }
            } else {
                accountList.add(user);
            }
        }
        mAdapter = new HistoryAccountAdapter(getActivity(), this, accountList);
        mListView.setAdapter(mAdapter);
    }


    /**
     * Entry point from the adapter. mUser must be set before autoLogin, because both the request
     * and the error handling read it.
     */
    void doLogin(User user) {
        mUser = user;
        autoLogin();
    }


    public void autoLogin() {
        mLoadingDialog = new LoadingDialog(getActivity());
        long userId = Long.parseLong(mUser.getUid());
        String sessionId = mUser.getToken();
        mLoginType = mUser.getType();
        // The body is the uid as a 64-bit value followed by the token as UTF-8, prefixed with its
        // ULEB128 length. The write order fixes the body layout.
        IPW writer = new IPW();
        writer.writeU64(userId);
        writer.writeUTF8WithULEB128Length(sessionId);
        ComReq request = new ComReq();
        // The dialog is shown before the request is sent, so it covers the whole wait.
        mLoadingDialog.show();
        request.request(getActivity(), 1, true, writer, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
            @Override
            public void response(boolean result, IPR rsp, String notes) {
                // When isActive() is false, returns before dismissing the dialog or touching any
                // views.
                if (!isActive())
                    return;
                mLoadingDialog.dismiss();
                // Starts as the generic failure text and is replaced by the server message once a
                // login chunk has been parsed.
                String errMsg = ResourceUtils.getString(getActivity(),"toastmsg_login_fail");
                if (result) {
                    LoginRespChunk loginRespChunk;
                    ProtocolParser protocolParser = new ProtocolParser();
                    LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                    // A parser is registered only for the login response chunk, so the parsed data
                    // is read for that one key.
                    protocolParser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                    try {
                        ProtocolData protocolData = protocolParser.parse(rsp.byteArray());
                        loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                        // With no login chunk in the reply, no result is handled and no toast is
                        // shown; only the dialog has been dismissed.
                        if (loginRespChunk != null) {
                            errMsg = loginRespChunk.msg;
                            LogHelper.log("autoLogin #result=" + loginRespChunk.toString());
                            if (loginRespChunk.result == 0) {
                                // saveUserArchive runs before the setters below replace the
                                // current session fields in UserInfo.
                                UserInfo.saveUserArchive(getActivity());
                                UserInfo.setSessionId(loginRespChunk.sessionId);
                                UserInfo.setUserId(loginRespChunk.userId);
                                UserInfo.setVerified(loginRespChunk.verified);
                                UserInfo.setUserName(loginRespChunk.userName);
                                UserInfo.setExpireAt(loginRespChunk.expireAt);
                                UserInfo.setTicket(loginRespChunk.ticket);
                                UserInfo.setLoginTime(System.currentTimeMillis());//登录时间
                                UserInfo.setAccount(loginRespChunk.account);
                                UserInfo.setAvatarUrl(loginRespChunk.avatar);
                                UserInfo.setAdult(loginRespChunk.adult);
                                UserInfo.setUserTag(loginRespChunk.userTag);
                                UserInfo.setHasPswd(loginRespChunk.hasPswd);
                                UserInfo.setCountry(loginRespChunk.country);
                                UserInfo.setMaskAccount(loginRespChunk.maskAccount); //脱敏账号
                                // The login type comes from the chosen saved entry, because it is
                                // not read from the reply.
                                UserInfo.setLoginType(mLoginType);

                                handleLoginResult(LOGIN_SUCCESS, ResourceUtils.getString(mActivity,"toastmsg_user_logined"));

                            } else {
                                // Known result codes are mapped to local strings. Any code not
                                // named here keeps the msg sent in the reply as the toast text.
                                switch (loginRespChunk.result) {
                                    case NPConst.COMMON_ERROR_CODE_MISSING_PARAMS:
                                        errMsg = ResourceUtils.getString(mActivity,"errormsg_missing_params");
                                        break;
                                    case NPConst.COMMON_ERROR_CODE_INVALID_PARAMS:
                                        errMsg = ResourceUtils.getString(mActivity,"errormsg_invalid_params");
                                        break;
                                    case NPConst.USER_LOGIN_SESSION_EXPIRE:
                                        errMsg = ResourceUtils.getString(mActivity,"errormsg_session_expire");
                                        break;
                                    case NPConst.USER_LOGIN_ACCOUNT_FREEZE:
                                        errMsg = ResourceUtils.getString(mActivity,"errormsg_account_freeze");
                                        break;
                                    case NPConst.URS_TOKEN_VALIDATION_FAILED:
                                        errMsg = ResourceUtils.getString(mActivity,"errormsg_validation_failed");
                                        break;
                                    case NPConst.URER_BIND_ACCOUNT_INEXISTENT:
                                        errMsg = ResourceUtils.getString(mActivity,"errormsg_account_inexistent");
                                        break;
                                    case NPConst.URER_BIND_ACCOUNT_LOGINED:
                                        errMsg = ResourceUtils.getString(mActivity,"errormsg_account_logined");
                                        break;
                                    case NPConst.URER_BIND_ACCOUNT_BINDED:
                                        errMsg = ResourceUtils.getString(mActivity,"errormsg_account_binded");
                                        break;
                                    case NPConst.USER_LOGIN_SYSTEM_ERROR:
                                        errMsg = ResourceUtils.getString(mActivity,"errormsg_system_error");
                                        break;

                                }
                                handleLoginResult(LOGIN_ERROR, errMsg);

                            }

                        }
                    } catch (ProtocolException e) {
                        // A reply that fails to parse is reported as a network error with the
                        // generic failure text.
                        e.printStackTrace();
                        handleLoginResult(NETWORK_ERROR, errMsg);
                    }
                } else {
                    // Only the notes value "networkerror" gets the network-error text. Any other
                    // failure, including null notes, shows the generic failure text.
                    if (notes != null && notes.equals("networkerror")) {
                        handleLoginResult(NETWORK_ERROR, ResourceUtils.getString(mActivity,"toastmsg_network_error"));
                    } else {
                        handleLoginResult(NETWORK_ERROR, errMsg);
                    }
                }
            }

        });
    }

    /**
     * The Message is only a holder for the code and text and is never sent to a Handler, so the
     * switch runs on the caller's thread. The mas argument is turned into text with
     * String.valueOf.
     */
    public void handleLoginResult(int code, Object mas) {
        Message msg = new Message();
        msg.what = code;
        msg.obj = mas;
        String errMsg = String.valueOf(msg.obj);
        switch (msg.what) {
            case LOGIN_SUCCESS:
                // The shared flag is set before any follow-up screen is chosen.
                WelsalixLoginUtils.isPageLoginReqSuccess = true;
                // Both branches first check whether privacyFlag is 1. If the country is empty, the
                // region picker opens; if it is an EU country and the collect-declare flag is 0,
                // the collect declaration opens. When neither applies, a silent login finishes
                // through doLoginSuccessResults. A normal login instead shows the announcement
                // whenever showAgreementPrivacy returns false. With any other privacyFlag, both
                // country checks are skipped.
                if(LoginInfo.isSilentLogin()){ //如果是静默登录
                    if (LoginInfo.privacyFlag == 1) {
                        if(TextUtils.isEmpty(UserInfo.getCountry())){
                            UserLoginCommon.showRegionSelect(mActivity);
                        } else {
                            if (ToolUtils.isEuropeUnionCountry(UserInfo.getCountry()) && SpUtils.getCollectDeclareFlag(mActivity) == 0) {
                                UserLoginCommon.showCollectDeclare(mActivity);
                            } else {
                                WelsalixLoginUtils.doLoginSuccessResults(mActivity,null);
                            }
                        }
                    } else {
                        WelsalixLoginUtils.doLoginSuccessResults(mActivity,null);
                    }
                } else {
                    if (LoginInfo.privacyFlag == 1) {
                        if(TextUtils.isEmpty(UserInfo.getCountry())){
                            UserLoginCommon.showRegionSelect(mActivity);
                        } else {
                            if (ToolUtils.isEuropeUnionCountry(UserInfo.getCountry()) && SpUtils.getCollectDeclareFlag(mActivity) == 0) {
                                UserLoginCommon.showCollectDeclare(mActivity);
                            } else {
                                if (!ProtocolManager.showAgreementPrivacy(mActivity)) {
                                    UserLoginCommon.showAnnouncement(mActivity, null);
                                }
                            }
                        }
                    } else {
                        if (!ProtocolManager.showAgreementPrivacy(mActivity)) {
                            UserLoginCommon.showAnnouncement(mActivity, null);
                        }
                    }
                }

                break;
            case LOGIN_ERROR:
                // The toast shows the message passed in, or the generic failure text without one.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = ResourceUtils.getString(mActivity,"toastmsg_login_fail");
                }
                // Sends the user on according to the saved entry's type. Types 1, 2 and 3 open the
                // phone, phone-password and email pages, each prefilled with the account. Type 5
                // retries with the stored guest password, and types 7, 8 and 9 start the matching
                // third-party login again. Other types, such as 4 or 6, only show the toast.
                switch (mUser.getType()) {
                    case 1:
                        mActivity.startToPhoneLoginPage(mUser.getAccount());
                        break;
                    case 2:
                        mActivity.startToPhonePasswordLoginPage(mUser.getAccount());

                        break;
                    case 3:
                        mActivity.startToEmailLoginPage(mUser.getAccount());

                        break;
                    case 5:
                        String token = AccountUtil.getGuestPwd(mActivity);
                        WelsalixLoginUtils.getInstance().onPageLogin(mActivity, "", token, 5);
                        break;
                    case 7:
                        WeiXinLogin weiXinLogin = new WeiXinLogin();
                        weiXinLogin.onLogin(getActivity(), "welsalix_sdk_change_account");
                        break;
                    case 8:
                        onFacebookLogin();
                        break;
                    case 9:
                        onGoogleLogin();
                        break;

                }
                // The toast is shown after the redirect has started.
                Toast.makeText(mActivity, errMsg, Toast.LENGTH_LONG).show();
                break;

            // NETWORK_ERROR changes no page and only shows the text passed in.
            case NETWORK_ERROR:
                Toast.makeText(mActivity, errMsg, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }
}
