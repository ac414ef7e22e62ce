/*
 * Runs the social and guest sign-in flows for the SDK's popup pages, on top of a DialogFragment
 * that subclasses extend. View creation registers a Facebook callback and builds a Google sign-in
 * client. Later, onGoogleLogin or onFacebookLogin launches an external screen whose answer comes
 * back through onActivityResult, and the token is then passed to WelsalixLoginUtils.onPageLogin.
 * onQuickLogin instead sends saved guest credentials to the server. The network answer is posted
 * to mHandler, which updates listeners and broadcasts the close action that close() also sends.
 */
package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.pay.google.GoogleConfigs;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.WelsalixLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.lang.reflect.Field;
import java.net.ProtocolException;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗父类
 */
public class PageFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Screen metrics taken in onAttach; dip2pixel and sp2pixel read them, so both need the
     * fragment to have been attached first.
     */
    private DisplayMetrics metrics;
    /**
     * Message codes that quickLogin posts through sendMessage and that mHandler switches on.
     */
    private static final int QUICK_LOGIN_SUCCESS = 1;
    private static final int QUICK_LOGIN_ERROR = 2;
    private static final int NETWORK_ERROR = 3;

    /**
     * Milliseconds that must pass since the previous click before onClick forwards a new one.
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Time of the most recent click, whether or not it was forwarded; zero means no click yet, so
     * the first click always passes.
     */
    private long lastClickTime = 0;

    /**
     * a callback manager of facebook
     */
    private CallbackManager callbackManager;

    /**
     * Built in onCreateView from gso; onGoogleLogin uses it to sign out and then get the sign-in
     * intent.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Host activity captured at the start of onGoogleLogin and used for the availability check and
     * its toasts.
     */
    private Activity mActivity;

    /**
     * google request code
     */
    private int RC_SIGN_IN = 10;

    /**
     * Options for the Google client: default sign-in plus an ID token for GoogleConfigs.CLIENT_ID
     * and the email scope.
     */
    private GoogleSignInOptions gso;

    /**
     * Shows the dialog with a commit that may happen after the host has saved its state. The
     * reflected fields are set first, the way a normal show() would set them, so that later
     * dismiss logic sees the dialog as shown by this fragment. If reflection fails, the stack
     * trace is printed and the fragment is still added.
     */
    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        //通过反射设置 DialogFragment 的显示状态
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adding by tag with no container attaches the fragment as a dialog.
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws once
        // state has been saved.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    /**
     * Login plumbing is set up here, so it runs again each time the view is rebuilt. Each pass
     * creates a new CallbackManager and registers a new Facebook callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("BaseFragment+++++++onCreateView");
        // The Facebook SDK must be initialized before LoginManager or CallbackManager is used, so
        // it is initialized lazily against the host activity.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity());
        }
        // onActivityResult forwards every non-Google result to this manager, and it dispatches to
        // the callback registered below.
        callbackManager = CallbackManager.Factory.create();
        // The callback receives the outcome of onFacebookLogin. Success builds a JSON of the app
        // id and access token. Cancel and error only show a toast.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                LogHelper.log("A+++++++++" + result.toString());
                AccessToken token = result.getAccessToken();
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("appId", token.getApplicationId());
                    jo.put("code", token.getToken());
                    // Hands the Facebook token JSON to the page login flow with type 8;
                    // handleSignInResult uses 9 for Google and the guest paths use 5.
                    WelsalixLoginUtils.getInstance().onPageLogin(getActivity(), "",
                            jo.toString(), 8);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_facebook_login_cancle"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_facebook_login_error"), Toast.LENGTH_SHORT).show();
            }
        });
        // This random value is only written to the log.
        String uuid = String.valueOf(UUID.randomUUID());
        LogHelper.log("uuid+++++++" + uuid);
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GoogleConfigs.CLIENT_ID)
                .requestEmail()
                .build();

        // Requires an attached activity; calling onGoogleLogin before this has run would find no
        // client.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        // Styling applies only when the fragment is shown as a dialog. The empty drawable clears
        // the window background, and requestWindowFeature must come before the window content is
        // set. With both cancel flags off, neither a back press nor a touch outside dismisses the
        // dialog.
        if (getShowsDialog() && getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }

        //允许retainInstance说明让系统别销毁掉我们fragment
        setRetainInstance(true);
        // Returns the superclass view unchanged; the setup above happens only as a side effect.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Both onAttach overloads set the same metrics, so whichever one the platform calls leaves
     * them ready. When both are called, the second simply overwrites with an equal value.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogHelper.log("onAttach+++++++++");
        metrics = activity.getResources().getDisplayMetrics();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogHelper.log("onAttach+++++++++A");
        metrics = context.getResources().getDisplayMetrics();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    //關閉弹窗
    public void close() {
        // Closing is done by broadcast, not by dismiss; the action is keyed by the middle app id
        // so only receivers for this app react. A detached fragment has nothing left to close.
        Intent intent = new Intent(); // 发送关闭广播
        intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Because the instance is retained, clearing the child manager after the view is gone means a
     * later getChildFragmentManager call creates a new one instead of reusing the old. A missing
     * field is only logged, while an access failure is rethrown unchecked.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("destroy+++++++++A");
        try {
            //手动设置mChildFragmentManager的值为空
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            LogHelper.log("mChildFragmentManager NoSuchFieldException");
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * dp2pixel
     */
    public int dip2pixel(float dipValue) {
        // Rounds density times dp; for example, density 2.75 and 16 dp gives 44 px.
        return Math.round(metrics.density * dipValue);
    }

    /**
     * sp2pixel
     */
    public int sp2pixel(float spValue) {
        // Uses scaledDensity so the user's font size setting counts. The value is rounded half up,
        // so scaledDensity 3.0 and 14 sp gives 42.5, which becomes 42 px.
        final float fontScale = metrics.scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


    /**
     * Subclasses should override onNoDoubleClick rather than this method, so that rapid repeat
     * taps are filtered.
     */
    @Override
    public void onClick(View v) {
        //在事件外面进行点击事件过滤
        long currentTime = System.currentTimeMillis();
        // Strictly greater than 500 ms. With the last click at t=1000, a click at 1300 (300 ms
        // later) is dropped. A click at 1700 is also dropped, because the dropped click still
        // moved lastClickTime to 1300.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        // Updated even for dropped clicks, so a steady stream of taps closer together than 500 ms
        // forwards only the first one.
        lastClickTime = currentTime;
    }

    //替换单击事件onClick
    public void onNoDoubleClick(View v) {

    }

    // ----------------------------------------------------------google login------------------------------------------------------------------------

    public void onGoogleLogin() {
        // Checks that Google Play services is usable before starting sign-in. Each known failure
        // status only shows a toast, and most toasts show the raw status name.
        mActivity = getActivity();
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        LogHelper.log("google+++++" + status);
        ConnectionResult result = new ConnectionResult(status);
        LogHelper.log("status++++++" + result.getErrorMessage());
        switch (status) {
            case ConnectionResult.SUCCESS:
                // Signing out first clears any cached Google account, so the sign-in screen asks
                // for an account again. The sign-in intent is started in the completion listener
                // whether the sign-out task succeeded or failed.
                mGoogleSignInClient.signOut()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                                // Started from the fragment so the result comes back to this
                                // fragment's onActivityResult under RC_SIGN_IN.
                                startActivityForResult(signInIntent, RC_SIGN_IN);
                            }
                        });
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(mActivity, "SERVICE_MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_UPDATING:
                Toast.makeText(mActivity, "SERVICE_UPDATING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                // This status is the only one that shows a localized message instead of the status
                // name.
                Toast.makeText(getActivity(), ResourceUtils.getString(mActivity, "toastmsg_google_play_service_update"), Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_DISABLED:
                Toast.makeText(mActivity, "SERVICE_DISABLED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                Toast.makeText(mActivity, "SIGN_IN_REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                Toast.makeText(mActivity, "INVALID_ACCOUNT", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                Toast.makeText(mActivity, "RESOLUTION_REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.NETWORK_ERROR:
                Toast.makeText(mActivity, "NETWORK_ERROR", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.INTERNAL_ERROR:
                Toast.makeText(mActivity, "INTERNAL_ERROR", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_INVALID:
                Toast.makeText(mActivity, "SERVICE_INVALID", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                Toast.makeText(mActivity, "DEVELOPER_ERROR", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                Toast.makeText(mActivity, "LICENSE_CHECK_FAILED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.CANCELED:
                Toast.makeText(mActivity, "CANCELED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.TIMEOUT:
                Toast.makeText(mActivity, "TIMEOUT", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.INTERRUPTED:
                Toast.makeText(mActivity, "INTERRUPTED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.API_UNAVAILABLE:
                Toast.makeText(mActivity, "API_UNAVAILABLE", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SIGN_IN_FAILED:
                Toast.makeText(mActivity, "SIGN_IN_FAILED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_MISSING_PERMISSION:
                Toast.makeText(mActivity, "SERVICE_MISSING_PERMISSION", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.RESTRICTED_PROFILE:
                Toast.makeText(mActivity, "RESTRICTED_PROFILE", Toast.LENGTH_SHORT).show();
                break;
            // A status not listed above shows no toast and starts no sign-in.
            default:
                result.getErrorMessage();
                break;
        }

    }

    //---------------------------------------------------------facebook login--------------------------------------------------------------------------
    public void onFacebookLogin() {
        //先登出，再登入
        if (AccessToken.getCurrentAccessToken() != null) {
            // Logging out any existing token first makes LoginManager run a new login instead of
            // reusing the current session.
            LoginManager.getInstance().logOut();
        }
        // Passing this fragment routes the activity result to onActivityResult, then to
        // callbackManager, and then to the callback registered in onCreateView. onCreateView must
        // therefore have run before this is called.
        LoginManager.getInstance().logInWithReadPermissions(PageFragment.this, Arrays.asList("public_profile"));
    }

    //重写onActivityResult,
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google results are recognised only by RC_SIGN_IN; every other request code is treated as
        // belonging to Facebook.
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.log("RC_SIGN_IN+++++++" + requestCode);
        if (requestCode == RC_SIGN_IN) {
            //处理Google 登入回调情况
            LogHelper.log("data+++++++" + data.getParcelableExtra("googleSignInStatus"));
            LogHelper.log("account+++++++" + data.getParcelableExtra("googleSignInAccount"));
            // The presence of the googleSignInAccount extra decides between success and cancel;
            // resultCode is not checked.
            if (data.getParcelableExtra("googleSignInAccount") != null) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else {
                //google取消登入时候，提示用户，并关闭弹窗
                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_google_login_cancle"), Toast.LENGTH_SHORT).show();
                onGoogleLoginInvokeFail();
            }
        } else {
            // callbackManager is set in onCreateView, so results arriving before the first view is
            // created have nothing to forward to.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    //google登入失败情况下，回调这个函数
    protected void onGoogleLoginInvokeFail() {
        // A subclass can override this hook. In the base class, it dismisses only when shown as a
        // dialog, allowing state loss; an embedded fragment is left as it is.
        if (getShowsDialog()) {
            //关闭删除此弹窗
            dismissAllowingStateLoss();
            return;
        }
    }

    /**
     * getResult throws ApiException when the sign-in task failed. That case is only printed, with
     * no toast or dismiss. On success, the account details are logged and the client id plus ID
     * token are sent as JSON to onPageLogin with type 9.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            LogHelper.log("getId++++" + account.getId());
            LogHelper.log("getDisplayName++++" + account.getDisplayName());
            LogHelper.log("getEmail++++" + account.getEmail());
            LogHelper.log("account++++" + account.getAccount());
            LogHelper.log("getGrantedScopes++++" + account.getGrantedScopes());
            LogHelper.log("getPhotoUrl++++" + account.getPhotoUrl());
            LogHelper.log("getRequestedScopes++++" + account.getRequestedScopes());
            try {
                JSONObject jo = new JSONObject();
                jo.put("clientId", GoogleConfigs.CLIENT_ID);
                jo.put("idToken", account.getIdToken());
                WelsalixLoginUtils.getInstance().onPageLogin(getActivity(), "",
                        jo.toString(), 9);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * 快速登入：CCF访客直接回调登入失败，否则用保存的游客账号登入
     */
    public void onQuickLogin() {
        // The visitor flag is one-shot: it is cleared before the failure is reported, so the next
        // call takes the guest path.
        if (NPConst.IS_CCF_VISITOR) {
            NPConst.IS_CCF_VISITOR = false;
            NPSDKHelper.loginListener.loginFail("ccf_visitor");
            close();
        } else {
            // The guest id and session are the values that quickLogin's success branch stores
            // through recordGuestAccount.
            String userId = AccountUtil.getGuestAccount(getActivity());
            String sessionId = AccountUtil.getGuestPwd(getActivity());
            // If either value is missing, the server request is skipped and the page login flow
            // runs with type 5 and whatever session text was found, which may be empty.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sessionId)) {
                WelsalixLoginUtils.getInstance().onPageLogin(getActivity(), "",
                        sessionId, 5);
            } else {
                // The stored id must be a decimal long; any other text makes parseLong throw
                // NumberFormatException here.
                quickLogin(Long.parseLong(userId), sessionId);
            }
        }
    }

    /**
     * Sends the saved guest credentials as an auto-login request and expects a LOGIN_RESP in
     * reply. Every outcome is posted to mHandler through sendMessage rather than handled inside
     * the callback.
     */
    public void quickLogin(long userId, String sessionId) {
        // The payload order is fixed: first the user id as an unsigned 64-bit value, then the
        // session as UTF-8 text with a ULEB128 length prefix. The receiver reads the fields in
        // that order.
        IPW w = new IPW();
        w.writeU64(userId);
        w.writeUTF8WithULEB128Length(sessionId);
        new ComReq().request(getActivity(), 1, true, w, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
            @Override
            public void response(boolean success, IPR reader, String msg) {
                // A page left before the answer came ignores it, as HistoryAccountFragment does.
                if (!isActive())
                    return;
                // This is the fallback message. A parsed chunk replaces it with the server text,
                // and a known result code replaces that with a localized string.
                String errMsg = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                // success means the transport answered. The login outcome itself is in
                // loginRespChunk.result, where 0 means accepted.
                if (success) {
                    ProtocolParser parser = new ProtocolParser();
                    LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                    parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                    try {
                        // ComReq answers only with a LOGIN_RESP chunk present; a chunk that fails
                        // to parse posts NETWORK_ERROR, as a failed request does.
                        ProtocolData protocolData = parser.parse(reader.byteArray());
                        LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                        if (loginRespChunk != null) {
                            errMsg = loginRespChunk.msg;
                            LogHelper.log("quickLogin #result=" + loginRespChunk.result + ", #msg=" + errMsg);
                            LogHelper.log("quickLogin #userId=" + loginRespChunk.userId + ", #verified=" + loginRespChunk.verified);
                            // On result 0, the whole login response is copied into the static
                            // UserInfo state, with the login type set to 5, before any listener is
                            // told.
                            if (loginRespChunk.result == 0) {
                                UserInfo.setLoginType(5);
                                UserInfo.setSessionId(loginRespChunk.sessionId);
                                UserInfo.setUserId(loginRespChunk.userId);
                                UserInfo.setVerified(loginRespChunk.verified);
                                UserInfo.setUserName(loginRespChunk.userName);
                                UserInfo.setExpireAt(loginRespChunk.expireAt);
                                UserInfo.setTicket(loginRespChunk.ticket);
                                UserInfo.setLoginTime(System.currentTimeMillis());
                                UserInfo.setAccount(loginRespChunk.account);
                                UserInfo.setAvatarUrl(loginRespChunk.avatar);
                                UserInfo.setAdult(loginRespChunk.adult);
                                UserInfo.setUserTag(loginRespChunk.userTag);
                                UserInfo.setHasPswd(loginRespChunk.hasPswd);
                                UserInfo.setCountry(loginRespChunk.country);
                                UserInfo.setMaskAccount(loginRespChunk.maskAccount);
                                // The history list is saved before recordAccount, so the stored
                                // accounts include this login.
                                AccountUtil.updateHistoryAccount(getActivity(), NPUserCenter.instance().accountList);
                                AccountUtil.recordAccount(getActivity(), true);
                                // Stores the fresh id and session as the guest credentials that
                                // the next onQuickLogin will read, replacing the old pair.
                                if (UserInfo.getLoginType() == 5) {
                                    AccountUtil.recordGuestAccount(getActivity(), String.valueOf(UserInfo.getUserId()), UserInfo.getSessionId());
                                }
                                sendMessage(QUICK_LOGIN_SUCCESS, ResourceUtils.getString(getActivity(), "toastmsg_user_logined"));
                            } else {
                                // Known codes map to localized messages. Any other nonzero code
                                // keeps the server's msg text.
                                switch (loginRespChunk.result) {
                                    case NPConst.COMMON_ERROR_CODE_MISSING_PARAMS:
                                        errMsg = ResourceUtils.getString(getActivity(), "errormsg_missing_params");
                                        break;
                                    case NPConst.COMMON_ERROR_CODE_INVALID_PARAMS:
                                        errMsg = ResourceUtils.getString(getActivity(), "errormsg_invalid_params");
                                        break;
                                    case NPConst.USER_LOGIN_ACCOUNT_FREEZE:
                                        errMsg = ResourceUtils.getString(getActivity(), "errormsg_account_freeze");
                                        break;
                                    case NPConst.URS_TOKEN_VALIDATION_FAILED:
                                        errMsg = ResourceUtils.getString(getActivity(), "errormsg_validation_failed");
                                        break;
                                    case NPConst.URER_BIND_ACCOUNT_INEXISTENT:
                                        errMsg = ResourceUtils.getString(getActivity(), "errormsg_account_inexistent");
                                        break;
                                    case NPConst.URER_BIND_ACCOUNT_LOGINED:
                                        errMsg = ResourceUtils.getString(getActivity(), "errormsg_account_logined");
                                        break;
                                    case NPConst.URER_BIND_ACCOUNT_BINDED:
                                        errMsg = ResourceUtils.getString(getActivity(), "errormsg_account_binded");
                                        break;
                                    case NPConst.USER_LOGIN_SYSTEM_ERROR:
                                        errMsg = ResourceUtils.getString(getActivity(), "errormsg_system_error");
                                        break;
                                    case NPConst.USER_LOGIN_SESSION_EXPIRE:
                                        errMsg = ResourceUtils.getString(getActivity(), "errormsg_session_expire");
                                        break;
                                }
                                // QUICK_LOGIN_ERROR reports the message to the login listener and
                                // then falls back to the page login flow.
                                sendMessage(QUICK_LOGIN_ERROR, errMsg);
                            }
                        }
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                        // The text passed here is not shown, because the NETWORK_ERROR handler
                        // always displays the fixed network error string.
                        sendMessage(NETWORK_ERROR, errMsg);
                    }

                } else {
                    // Both branches post NETWORK_ERROR, so the user sees the same toast whatever
                    // the failure text was.
                    if (msg != null && msg.equals("networkerror")) {
                        sendMessage(NETWORK_ERROR, ResourceUtils.getString(getActivity(), "toastmsg_network_error"));
                    } else {
                        sendMessage(NETWORK_ERROR, errMsg);
                    }
                }
            }
        });
    }


    /**
     * Handler() binds to the looper of the thread that constructs the fragment. Posting through it
     * moves every quickLogin outcome onto that thread, whatever thread the network callback used.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success order: broadcast the exit action, set the login flag, build the user
                // info from UserInfo, then toast and broadcast the account change with type 5.
                // After that the listener is told and close() is called, which sends the exit
                // action again.
                case QUICK_LOGIN_SUCCESS:
                    // 发送关闭广播
                    Intent intent_exi = new Intent();
                    intent_exi.setAction("ExitFragment_" + IUtils.getMiddleAppid());
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent_exi);
                    }
                    // The user info is read from the UserInfo values that quickLogin stored just
                    // before posting this message.
                    IUtils.setLoginFlag(true);
                    NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                            UserInfo.getSessionId(), UserInfo.getExtend());
                    // Like the broadcast above, the toast and this broadcast need an attached
                    // fragment; the listener is told either way.
                    if (getActivity() != null) {
                        ToastUtils.getInstance(getActivity()).show();
                        Intent changeAccountIntent = new Intent();
                        changeAccountIntent.setAction(IUtils.transName("CHANGE_ACCOUNT_SUCCESS"));
                        changeAccountIntent.putExtra("loginType", 5);
                        getActivity().sendBroadcast(changeAccountIntent);
                    }

                    // The listener is called even when the fragment has lost its activity; only
                    // the toast and broadcasts depend on being attached.
                    NPUserCenter.instance().getLoginListener().changeAccount(userinfo);

                    close();
                    break;
                case QUICK_LOGIN_ERROR:
                    // msg.obj holds the error text chosen in quickLogin. An empty string is
                    // replaced by the generic login failure text.
                    String message = String.valueOf(msg.obj);
                    if (message == null || message.isEmpty()) {
                        message = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                    }
                    // The failure is reported first; then the page login flow is opened with type
                    // 5 and the stored guest session, so the user can continue.
                    NPUserCenter.instance().getLoginListener().loginFail(message);
                    //登录失败
                    String sessionId = AccountUtil.getGuestPwd(getActivity());
                    WelsalixLoginUtils.getInstance().onPageLogin(getActivity(), "",
                            sessionId, 5);
                    break;
                // msg.obj is ignored in this case; the toast always shows the localized network
                // error text, for the long duration.
                case NETWORK_ERROR:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_network_error"), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Wraps the code and its text in a Message for mHandler, so quickLogin's callback never
     * touches views or listeners directly.
     */
    private void sendMessage(int what, String error) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = error;
        mHandler.sendMessage(msg);
    }

    /**
     * fragment是否处于活动状态
     **/
    public boolean isActive() {
        // True only while the fragment belongs to a host and has not been detached. quickLogin
        // checks this before using getActivity.
        return isAdded() && !isDetached();
    }
}
