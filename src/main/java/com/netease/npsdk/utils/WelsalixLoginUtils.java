/*
 * Sends a login request, parses the user fields of a successful response into UserInfo, and then
 * runs the post-login flow. The flow is either a first login from onLogin, onMailLoginSuccess or
 * onCustomLoginSuccess, or an in-page account switch from onPageLogin or onMailLoginSuccessOnPage.
 * The two kinds share the singleton's mContext and the static isPageLoginReqSuccess flag. The
 * switch path sets that flag, and doLoginSuccessResults or doLoginFailedResults reads it to choose
 * between a changeAccount callback with a CHANGE_ACCOUNT_SUCCESS broadcast and a loginSuccess or
 * loginFail callback. Before either callback, a privacy, region or agreement screen may be shown,
 * and the result call is then left to that screen.
 */
package com.netease.npsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.UserLoginCommon;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.sh.protocol.ProtocolManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.FailedCallback;
import com.netease.npsdk.sh.tool.SpUtils;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.statistics.stub.StatisticsImpl;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.chunk.WelsalixLoginChunkBuilder;
import com.netease.npsdk.usercenter.info.AcessInfo;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 登录成功工具类
 */
public class WelsalixLoginUtils {

    /**
     * Lazily created by getInstance; volatile so the double-checked creation there publishes a
     * fully built instance to other threads.
     */
    public static volatile WelsalixLoginUtils sLoginUtils;
    /**
     * Context of the most recent entry point, read by showLoginSuccess and
     * showChangeLoginSuccessOnPage; those methods cast it to Activity, so it must be an Activity
     * whenever they run.
     */
    private Context mContext;
    /**
     * True from showChangeLoginSuccessOnPage until doLoginSuccessResults or doLoginFailedResults
     * handles the switch, so those static methods know to treat the result as an account switch
     * rather than a first login.
     */
    public static volatile boolean isPageLoginReqSuccess = false;

    private WelsalixLoginUtils() {
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads from each creating an instance.
     */
    public static WelsalixLoginUtils getInstance() {
        if (sLoginUtils == null) {
            synchronized (WelsalixLoginUtils.class) {
                if (sLoginUtils == null) {
                    sLoginUtils = new WelsalixLoginUtils();
                }
            }
        }
        return sLoginUtils;
    }

    /**
     * Same login with no failure callback.
     */
    public void onLogin(Context context, String account, String credential, int type) {
        onLogin(context, account, credential, type, null);
    }

    /**
     * 登录请求
     */
    public void onLogin(final Context context, final String account, final String credential, final int type,
            final FailedCallback resultCallback) {
        // mContext is shared by every call and read by the later success steps, so each response
        // sets it back to its own call's context before using it.
        mContext = context;
        // Only returns when both account and credential are empty and type is not 5, so one empty
        // value still sends a request; this early return shows nothing and calls no callback.
        if (type != 5 && TextUtils.isEmpty(account) && TextUtils.isEmpty(credential)) {
            return;
        }
        // The cast means context must be an Activity. The dialog is dismissed at the start of the
        // response handler, so it closes whatever the result.
        final LoadingDialog mLoadingDialog = new LoadingDialog((Activity) context);
        mLoadingDialog.show();
        LogHelper.log("account++++++++++" + account);

        // Request body built from the raw account, credential and type; type 5 may be sent with
        // both strings empty.
        WelsalixLoginChunkBuilder welsalixLoginChunkBuilder =
                new WelsalixLoginChunkBuilder(account, credential, type);

        // Sends LOGIN_REQ and expects LOGIN_RESP; the anonymous listener captures the final
        // parameters, which is why context, type and resultCallback are usable when the response
        // arrives.
        new ComReq().request(mContext, 1, false, welsalixLoginChunkBuilder,
                NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reader, String notes) {
                        mContext = context;
                        LogHelper.log("result++++++++" + result);
                        mLoadingDialog.dismiss();
                        if (result) {
                            // The response is read strictly in sequence: a U16 code and a message
                            // string, then on code 0 username, U64 userId, sessionId, U64
                            // expireAt, U16 verified, ticket, account, avatarUrl, U16 adult,
                            // userTag, U16 hasPswd, country and maskAccount. Reordering or
                            // skipping a read shifts every later field.
                            int result_code = reader.readU16();
                            String msg = reader.readUTF8AsStringWithULEB128Length();
                            LogHelper.log("code++++++++" + result_code);
                            LogHelper.log("errMsg++++++++" + msg);
                            if (result_code == 0) { // 成功
                                UserInfo.setLoginType(type);
                                LogHelper.log("WelsalixLoginUtils: userId = " + UserInfo.getUserId());
                                UserInfo.setUserName(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setUserId(reader.readU64());
                                UserInfo.setSessionId(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setExpireAt(reader.readU64());
                                UserInfo.setVerified(reader.readU16());
                                // 设置当前登录时间
                                UserInfo.setLoginTime(System.currentTimeMillis());
                                UserInfo.setTicket(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setAccount(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setAvatarUrl(reader.readUTF8AsStringWithULEB128Length());
                                LogHelper.log("WelsalixLoginUtils: username = " + UserInfo.getUserName());
                                LogHelper.log("WelsalixLoginUtils: account = " + UserInfo.getAccount());

                                UserInfo.setAdult(reader.readU16());
                                UserInfo.setUserTag(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setHasPswd(reader.readU16());
                                UserInfo.setCountry(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setMaskAccount(reader.readUTF8AsStringWithULEB128Length());

                                LogHelper.log("WelsalixLoginUtils: adult = " + UserInfo.getAdult());
                                LogHelper.log("WelsalixLoginUtils: userTag = " + UserInfo.getUserTag());
                                LogHelper.log("WelsalixLoginUtils: hasPswd = " + UserInfo.getHasPswd());
                                // For type 5 logins the new userId and sessionId are also stored
                                // through recordGuestAccount before the success flow runs.
                                if (type == 5) {
                                    AccountUtil.recordGuestAccount(context, String.valueOf(UserInfo.getUserId()),
                                            UserInfo.getSessionId());
                                }
                                // true makes showLoginSuccess clean and save the account history
                                // list as well.
                                showLoginSuccess(true);
                            } else {
                                // A non-zero code reports an empty string to the callback, while
                                // the toast and loginFail receive the server message; CLOSE_WX is
                                // broadcast through mContext, just reset to this call's context.
                                if (resultCallback != null) {
                                    resultCallback.onFailed("");
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setAction("CLOSE_WX");
                                mContext.sendBroadcast(intent);
                                NPUserCenter.instance().getLoginListener().loginFail(msg);
                            }
                        } else {
                            // Transport failure: the callback gets the literal "network_error"
                            // key, whereas loginFail and the toast get the localized
                            // toastmsg_network_error resource text.
                            if (resultCallback != null) {
                                resultCallback.onFailed("network_error");
                            }
                            Intent intent = new Intent();
                            intent.setAction("CLOSE_WX");
                            mContext.sendBroadcast(intent);
                            NPUserCenter.instance().getLoginListener()
                                    .loginFail(ResourceUtils.getString(context, "toastmsg_network_error"));
                            Toast.makeText(context,
                                    ResourceUtils.getString(context, "toastmsg_network_error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 在sdk内页面登录（切换账号）
     */
    public void onPageLogin(final Context context, final String account, final String credential, final int type) {
        // Account-switch variant of onLogin without a failure callback; on success it routes to
        // showChangeLoginSuccessOnPage, which leaves history and statistics work to
        // doLoginSuccessResults.
        mContext = context;
        if (type != 5 && TextUtils.isEmpty(account) && TextUtils.isEmpty(credential)) {
            return;
        }
        final LoadingDialog mLoadingDialog = new LoadingDialog((Activity) context);
        mLoadingDialog.show();
        LogHelper.log("account++++++++++" + account);

        WelsalixLoginChunkBuilder welsalixLoginChunkBuilder =
                new WelsalixLoginChunkBuilder(account, credential, type);

        new ComReq().request(mContext, 1, false, welsalixLoginChunkBuilder,
                NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reader, String notes) {
                        mContext = context;
                        LogHelper.log("result++++++++" + result);
                        mLoadingDialog.dismiss();
                        if (result) {
                            int result_code = reader.readU16();
                            String msg = reader.readUTF8AsStringWithULEB128Length();
                            LogHelper.log("errMsg++++++++" + msg);
                            if (result_code == 0) { // 成功
                                // Archives the current user before the setters below overwrite
                                // UserInfo, so doLoginFailedResults can restore it with
                                // recoverArchive if the switch is later rejected.
                                UserInfo.saveUserArchive(context);
                                UserInfo.setLoginType(type);
                                UserInfo.setUserName(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setUserId(reader.readU64());
                                UserInfo.setSessionId(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setExpireAt(reader.readU64());
                                UserInfo.setVerified(reader.readU16());
                                // 设置当前登录时间
                                UserInfo.setLoginTime(System.currentTimeMillis());
                                UserInfo.setTicket(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setAccount(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setAvatarUrl(reader.readUTF8AsStringWithULEB128Length());
                                LogHelper.log("WelsalixLoginUtils: username = " + UserInfo.getUserName());
                                LogHelper.log("WelsalixLoginUtils: account = " + UserInfo.getAccount());

                                UserInfo.setAdult(reader.readU16());
                                UserInfo.setUserTag(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setHasPswd(reader.readU16());
                                UserInfo.setCountry(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setMaskAccount(reader.readUTF8AsStringWithULEB128Length());

                                LogHelper.log("WelsalixLoginUtils: adult = " + UserInfo.getAdult());
                                LogHelper.log("WelsalixLoginUtils: userTag = " + UserInfo.getUserTag());
                                LogHelper.log("WelsalixLoginUtils: hasPswd = " + UserInfo.getHasPswd());
                                LogHelper.log("WelsalixLoginUtils: country = " + UserInfo.getCountry());
                                // Sets isPageLoginReqSuccess, so the eventual
                                // doLoginSuccessResults call takes the account-switch branch.
                                showChangeLoginSuccessOnPage(type);
                            } else {
                                // A failed switch shows the server message and reports loginFail;
                                // UserInfo is untouched here because archiving and overwriting
                                // only happen on code 0.
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setAction("CLOSE_WX");
                                mContext.sendBroadcast(intent);
                                NPUserCenter.instance().getLoginListener().loginFail(msg);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("CLOSE_WX");
                            mContext.sendBroadcast(intent);
                            NPUserCenter.instance().getLoginListener()
                                    .loginFail(ResourceUtils.getString(context, "toastmsg_network_error"));
                            Toast.makeText(context,
                                    ResourceUtils.getString(context, "toastmsg_network_error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 在sdk内页面登录（切换账号），失败时回调
     */
    public void onPageLogin(final Context context, final String account, final String credential, final int type,
            final FailedCallback callBack) {
        // Same switch flow as the four-argument onPageLogin, plus a callback told of both kinds of
        // failure.
        mContext = context;
        if (type != 5 && TextUtils.isEmpty(account) && TextUtils.isEmpty(credential)) {
            return;
        }
        final LoadingDialog mLoadingDialog = new LoadingDialog((Activity) context);
        mLoadingDialog.show();
        LogHelper.log("account++++++++++" + account);

        WelsalixLoginChunkBuilder welsalixLoginChunkBuilder =
                new WelsalixLoginChunkBuilder(account, credential, type);

        new ComReq().request(mContext, 1, false, welsalixLoginChunkBuilder,
                NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reader, String notes) {
                        mContext = context;
                        LogHelper.log("result++++++++" + result);
                        mLoadingDialog.dismiss();
                        if (result) {
                            int result_code = reader.readU16();
                            String msg = reader.readUTF8AsStringWithULEB128Length();
                            LogHelper.log("errMsg++++++++" + msg);
                            if (result_code == 0) { // 成功
                                UserInfo.saveUserArchive(context);
                                UserInfo.setLoginType(type);
                                UserInfo.setUserName(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setUserId(reader.readU64());
                                UserInfo.setSessionId(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setExpireAt(reader.readU64());
                                UserInfo.setVerified(reader.readU16());
                                // 设置当前登录时间
                                UserInfo.setLoginTime(System.currentTimeMillis());
                                UserInfo.setTicket(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setAccount(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setAvatarUrl(reader.readUTF8AsStringWithULEB128Length());
                                LogHelper.log("WelsalixLoginUtils: username = " + UserInfo.getUserName());
                                LogHelper.log("WelsalixLoginUtils: account = " + UserInfo.getAccount());

                                UserInfo.setAdult(reader.readU16());
                                UserInfo.setUserTag(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setHasPswd(reader.readU16());
                                UserInfo.setCountry(reader.readUTF8AsStringWithULEB128Length());
                                UserInfo.setMaskAccount(reader.readUTF8AsStringWithULEB128Length());

                                LogHelper.log("WelsalixLoginUtils: adult = " + UserInfo.getAdult());
                                LogHelper.log("WelsalixLoginUtils: userTag = " + UserInfo.getUserTag());
                                LogHelper.log("WelsalixLoginUtils: hasPswd = " + UserInfo.getHasPswd());
                                showChangeLoginSuccessOnPage(type);
                            } else {
                                // Unlike onLogin, the callback here receives the server message
                                // itself.
                                if (callBack != null) {
                                    callBack.onFailed(msg);
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setAction("CLOSE_WX");
                                mContext.sendBroadcast(intent);
                                NPUserCenter.instance().getLoginListener().loginFail(msg);
                            }
                        } else {
                            // On transport failure the callback, toast and loginFail all get the
                            // same localized text.
                            String msg = ResourceUtils.getString(context, "toastmsg_network_error");
                            if (callBack != null) {
                                callBack.onFailed(msg);
                            }
                            Intent intent = new Intent();
                            intent.setAction("CLOSE_WX");
                            mContext.sendBroadcast(intent);
                            NPUserCenter.instance().getLoginListener()
                                    .loginFail(ResourceUtils.getString(context, "toastmsg_network_error"));
                            Toast.makeText(context,
                                    msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * 设置当前的Context对象
     */
    public void setCurrentContext(Context context) {
        // Lets the mail and page success paths, which take no context, run with the caller's
        // Activity.
        this.mContext = context;
    }

    /**
     * 邮箱登录成功
     */
    public void onMailLoginSuccess() {
        // Posted to the main handler so the dialogs and broadcasts in showLoginSuccess run on the
        // UI thread; it uses whatever mContext was last set.
        IUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                showLoginSuccess(true);
            }
        });
    }

    /**
     * 邮箱在页面内登录成功
     */
    public void onMailLoginSuccessOnPage() {
        IUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Runs the switch flow with loginType 3; showChangeLoginSuccessOnPage does not
                // read that argument.
                showChangeLoginSuccessOnPage(3);
            }
        });
    }

    /**
     * 自定义登录成功
     */
    public void onCustomLoginSuccess(Context context) {
        // Runs synchronously on the caller's thread and passes false, so the account history list
        // is neither filtered nor rewritten.
        this.mContext = context;
        showLoginSuccess(false);
    }

    /**
     * 普通登录成功后处理
     *
     * @param saveToAccountList 是否需要更新账号列表
     */
    private void showLoginSuccess(boolean saveToAccountList) {
        // Clears any stale switch flag first, so a later doLoginSuccessResults treats this as a
        // first login.
        isPageLoginReqSuccess = false;
        // Reporting and local records are done before any dialog below, so they happen even when
        // the final callback waits for a region, declaration or agreement screen.
        ToolUtils.upLoadInfo(mContext);
        try {
            JSONObject logininfo = new JSONObject();
            logininfo.put("userid", UserInfo.getUserId());
            StatisticsImpl.instance.login(logininfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // filterInvalidAccounts must run before updateHistoryAccount, because it replaces
        // NPUserCenter's accountList with the cleaned list that is then saved.
        if (saveToAccountList) {
            WelsalixLoginUtils.filterInvalidAccounts();
            AccountUtil.updateHistoryAccount(mContext, NPUserCenter.instance().accountList);
        }
        AccountUtil.recordAccount(mContext, true); // 记录登录成功
        AcessInfo.savaUserLoginInfo(mContext, false);
        HistoryAccountsInfo.setHistoryAccount(mContext);
        NPUserInfo userinfo = new NPUserInfo(
                UserInfo.getUserId(),
                UserInfo.getUserName(),
                UserInfo.getSessionId(),
                UserInfo.getExtend());
        // Gate order: when privacyFlag is 1, an empty country shows region selection, then an EU
        // country with collect flag 0 shows the collection declaration. Otherwise a silent login
        // reports success at once, while a non-silent one shows the agreement screen and, when
        // showAgreementPrivacy returns false, the announcement.
        if (LoginInfo.isSilentLogin()) {
            if (LoginInfo.privacyFlag == 1L) {
                if (TextUtils.isEmpty(UserInfo.getCountry())) {
                    // On this branch and the declaration branch this method does not call
                    // doLoginSuccessResults itself.
                    UserLoginCommon.showRegionSelect((Activity) mContext);
                } else if (ToolUtils.isEuropeUnionCountry(UserInfo.getCountry())
                        && SpUtils.getCollectDeclareFlag(mContext) == 0) {
                    UserLoginCommon.showCollectDeclare((Activity) mContext);
                } else {
                    doLoginSuccessResults(mContext, userinfo);
                }
            } else {
                doLoginSuccessResults(mContext, userinfo);
            }
        } else {
            if (LoginInfo.privacyFlag == 1L) {
                if (TextUtils.isEmpty(UserInfo.getCountry())) {
                    UserLoginCommon.showRegionSelect((Activity) mContext);
                } else if (ToolUtils.isEuropeUnionCountry(UserInfo.getCountry())
                        && SpUtils.getCollectDeclareFlag(mContext) == 0) {
                    UserLoginCommon.showCollectDeclare((Activity) mContext);
                } else if (!ProtocolManager.showAgreementPrivacy((Activity) mContext)) {
                    // The prepared userinfo is handed to the announcement rather than reported
                    // here; if showAgreementPrivacy returns true, neither is done here.
                    UserLoginCommon.showAnnouncement(mContext, userinfo);
                }
            } else {
                if (!ProtocolManager.showAgreementPrivacy((Activity) mContext)) {
                    UserLoginCommon.showAnnouncement(mContext, userinfo);
                }
            }
        }
    }

    /**
     * 过滤相同id和account的用户
     */
    private static void filterInvalidAccounts() {
        // Builds a new list keeping order and drops only entries that clash with the
        // just-logged-in user; a null or empty accountList is left as it is.
        LinkedList<User> list = new LinkedList<>();
        if (NPUserCenter.instance().accountList != null
                && NPUserCenter.instance().accountList.size() > 0) {
            for (Iterator<User> it = NPUserCenter.instance().accountList.iterator(); it.hasNext(); ) {
                User user = it.next();
                // For type 5 logins, every type 5 entry whose uid differs from the current userId
                // is dropped, and entries of other types are kept.
                if (UserInfo.getLoginType() == 5) {
                    if (user.getType() == 5
                            && !String.valueOf(UserInfo.getUserId()).equals(user.getUid())) {
                        continue;
                    } else {
                        list.add(user);
                    }
                } else {
                    // For other types, an entry is dropped only when account and type match the
                    // current login but the uid differs. Example: current account "a", type 2,
                    // userId 7; entries (a,2,"9"), (a,2,"7"), (b,2,"3") keep the last two.
                    if (user.getAccount().equals(UserInfo.getAccount())
                            && user.getType() == UserInfo.getLoginType()
                            && !String.valueOf(UserInfo.getUserId()).equals(user.getUid())) {
                        continue;
                    } else {
                        list.add(user);
                    }
                }
            }
            // Replaced only when the list was non-empty; callers read accountList again
            // afterwards.
            NPUserCenter.instance().accountList = list;
        }
    }

    /**
     * 账号切换成功后处理
     *
     * @param loginType 切换过来的登录类型
     */
    public void showChangeLoginSuccessOnPage(int loginType) {
        // Marks the pending result as an account switch. The gate order matches showLoginSuccess,
        // but no user object is prepared, so doLoginSuccessResults builds one from UserInfo.
        isPageLoginReqSuccess = true;
        if (LoginInfo.isSilentLogin()) {
            if (LoginInfo.privacyFlag == 1L) {
                if (TextUtils.isEmpty(UserInfo.getCountry())) {
                    UserLoginCommon.showRegionSelect((Activity) mContext);
                } else if (ToolUtils.isEuropeUnionCountry(UserInfo.getCountry())
                        && SpUtils.getCollectDeclareFlag(mContext) == 0) {
                    UserLoginCommon.showCollectDeclare((Activity) mContext);
                } else {
                    // null is fine here because the switch branch of doLoginSuccessResults ignores
                    // its userInfo argument.
                    doLoginSuccessResults(mContext, null);
                }
            } else {
                doLoginSuccessResults(mContext, null);
            }
        } else {
            if (LoginInfo.privacyFlag == 1L) {
                if (TextUtils.isEmpty(UserInfo.getCountry())) {
                    UserLoginCommon.showRegionSelect((Activity) mContext);
                } else if (ToolUtils.isEuropeUnionCountry(UserInfo.getCountry())
                        && SpUtils.getCollectDeclareFlag(mContext) == 0) {
                    UserLoginCommon.showCollectDeclare((Activity) mContext);
                } else if (!ProtocolManager.showAgreementPrivacy((Activity) mContext)) {
                    UserLoginCommon.showAnnouncement(mContext, null);
                }
            } else {
                if (!ProtocolManager.showAgreementPrivacy((Activity) mContext)) {
                    UserLoginCommon.showAnnouncement(mContext, null);
                }
            }
        }
    }

    /**
     * 返回登录成功回调或者切换账号成功广播
     *
     * @param userInfo 用户信息，为空时按当前登录信息创建
     */
    public static void doLoginSuccessResults(Context activity, NPUserInfo userInfo) {
        // Sets the login flag for both first logins and switches before any callback runs.
        IUtils.setLoginFlag(true); //已经登陆
        // Switch branch: does the history, statistics and guest bookkeeping that onPageLogin
        // skipped, using the activity argument rather than mContext.
        if (isPageLoginReqSuccess) { // 内部登录
            if (UserInfo.getLoginType() == 5) {
                AccountUtil.recordGuestAccount(activity, String.valueOf(UserInfo.getUserId()),
                        UserInfo.getSessionId());
            }
            // Must come before updateHistoryAccount, which saves the list this call replaces.
            WelsalixLoginUtils.filterInvalidAccounts(); // this will update accountList
            AccountUtil.updateHistoryAccount(activity, NPUserCenter.instance().accountList);
            AccountUtil.recordAccount(activity, true); // 记录登录成功
            ToolUtils.upLoadInfo(activity); // 登录上报
            try {
                JSONObject logininfo = new JSONObject();
                logininfo.put("userid", UserInfo.getUserId());
                StatisticsImpl.instance.login(logininfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NPUserInfo user = new NPUserInfo(
                    UserInfo.getUserId(),
                    UserInfo.getUserName(),
                    UserInfo.getSessionId(),
                    UserInfo.getExtend());
            // The action name goes through IUtils.transName, and the new login type travels as the
            // loginType extra.
            Intent intent = new Intent();
            intent.setAction(IUtils.transName("CHANGE_ACCOUNT_SUCCESS"));
            intent.putExtra("loginType", UserInfo.getLoginType());
            activity.sendBroadcast(intent);
            NPUserCenter.instance().getLoginListener().changeAccount(user);
            // Reset only after the broadcast and changeAccount callback, so a later first login is
            // not mistaken for a switch.
            isPageLoginReqSuccess = false;
        } else {  // 内置登录
            // First-login branch: the caller's userInfo is used when given, otherwise one is built
            // from the current UserInfo fields.
            NPUserInfo info = userInfo == null ? new NPUserInfo(
                    UserInfo.getUserId(),
                    UserInfo.getUserName(),
                    UserInfo.getSessionId(),
                    UserInfo.getExtend()) : userInfo;
            NPUserCenter.instance().getLoginListener().loginSuccess(info);
        }
        //登录成功显示消息提示
        ToastUtils.getInstance(activity).show();
        activity.sendBroadcast(new Intent("ExitFragment_" + IUtils.getMiddleAppid())); // closes the login dialogs
    }

    /**
     * 返回登录失败回调或者切换账号失败广播
     */
    public static void doLoginFailedResults(Activity activity, String msg) {
        // A switch that fails after the response was accepted still holds the new user's data in
        // UserInfo, so it is rolled back.
        if (isPageLoginReqSuccess) {
            // 登录切换失败恢复账号信息
            UserInfo.recoverArchive(activity);
            Intent intent = new Intent();
            intent.setAction(IUtils.transName("CHANGE_ACCOUNT_SUCCESS"));
            intent.putExtra("loginType", UserInfo.getLoginType());
            activity.sendBroadcast(intent);
            isPageLoginReqSuccess = false;
        } else {
            // First-login failure: clears the login flag, records the failed attempt and reports
            // msg to the login listener.
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(activity, false); // 记录登录失败
            NPUserCenter.instance().getLoginListener().loginFail(msg);
        }
    }

    /**
     * Sends the same CLOSE_WX broadcast that the login failure branches send inline.
     */
    public static void sendWXCloseBroadcast(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("CLOSE_WX");
        activity.sendBroadcast(intent);
    }
}
