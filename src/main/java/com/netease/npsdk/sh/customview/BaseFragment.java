/*
 * Provides a DialogFragment base for login dialogs: each view it creates registers an exit
 * broadcast receiver and sets up Facebook and Google sign-in, and subclasses get a debounced click
 * hook and dp/sp-to-pixel helpers. Google and Facebook logins are started on this fragment, so
 * their results come back through onActivityResult, which routes them by request code to
 * handleSignInResult or the Facebook CallbackManager, and the tokens go on to WelsalixLoginUtils.
 * Guest login sends the stored user id and session with ComReq and copies the parsed LOGIN_RESP
 * into UserInfo. handleResult then reports success to the game, opens an announcement, or reports
 * failure and starts a guest login through WelsalixLoginUtils. Caller FailedCallbacks are one-shot
 * fields shared between the start methods and the result paths, the Google clients exist only
 * after onCreateView, and metrics exists only after onAttach.
 */
package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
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
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.protocol.ProtocolManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.FailedCallback;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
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
 * 所有dailog 基类
 */
public class BaseFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Clicks closer than this many milliseconds to the previous click are dropped by onClick.
     * Example: clicks at 1000 ms and 1400 ms are 400 apart, which is not above 500, so only the
     * first reaches onNoDoubleClick. A third click at 1600 ms is measured against 1400, not 1000,
     * because lastClickTime moves on every click, dropped or not.
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first click always passes: the current time in milliseconds minus 0 is
     * far above 500.
     */
    private long lastClickTime = 0;

    /**
     * Result codes for invokeGoogleLoginListener and invokeFacebookLoginListener; only
     * THIRD_LOGIN_SUCCESS counts as success, so THIRD_LOGIN_FAILED and THIRD_CONNECT_FAILED both
     * end in onFailed("").
     */
    public static final int THIRD_LOGIN_SUCCESS = 0;
    public static final int THIRD_LOGIN_FAILED = 1;
    public static final int THIRD_CONNECT_FAILED = 2;
    /**
     * Request code for every Google sign-in intent started here; onActivityResult sends results
     * with this code to handleSignInResult and all others to the Facebook CallbackManager, so no
     * other request from this fragment may use the same value.
     */
    private int RC_SIGN_IN = 10;

    /**
     * 快速登录成功
     */
    private static final int QUICK_LOGIN_SUCCESS = 1;
    /**
     * 快速登录失败
     */
    private static final int QUICK_LOGIN_ERROR = 2;
    /**
     * 网络出错
     */
    private static final int NETWORK_ERROR = 3;
    /**
     * Set from getActivity() at the start of each onGoogleLogin call and used for that call's Play
     * services check and toasts.
     */
    private Activity mActivity;
    /**
     * Both Google clients are built in onCreateView, so onGoogleLogin needs a view to have been
     * created first.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInClient mGoogleGameSignInClient;
    /**
     * Recreated with each view, and the Facebook callback is bound to it; onActivityResult hands
     * it every result whose request code is not RC_SIGN_IN.
     */
    private CallbackManager callbackManager;
    /**
     * Callbacks kept from onGoogleLogin(boolean, FailedCallback) and
     * onFacebookLogin(FailedCallback) until the matching invoke method reports once and clears
     * them.
     */
    private FailedCallback googleLoginListener;
    private FailedCallback facebookLoginListener;


    /**
     * Shows the dialog without the saved-state check: the private mDismissed and mShownByMe flags
     * of DialogFragment are set through reflection, as show() sets them, then the add is committed
     * with commitAllowingStateLoss, which does not throw after the activity state has been saved.
     * If reflection fails, the stack trace is printed and the transaction is still committed.
     */
    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try{
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Added with a tag but no container, so DialogFragment puts its view into the dialog
        // rather than into the activity layout.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }



    /**
     * The shared login setup runs only when a subclass's onCreateView calls this super method. The
     * Facebook callback and both Google clients are replaced on every view creation, and the value
     * returned at the end is Fragment's default of null, so subclasses supply the actual view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("BaseFragment+++++++onCreateView");
        //sdk初始化
        if(!FacebookSdk.isInitialized()){
            // The Facebook SDK is initialised at most once per process; LoginManager and
            // AccessToken, used below and in onFacebookLogin, rely on it.
            FacebookSdk.sdkInitialize(getActivity());
        }

        // 广播监听
        IntentFilter filter = new IntentFilter();
        // The same action string is built in the receiver, close() and handleResult; all of them
        // must stay equal for the exit broadcast to reach the dialogs.
        filter.addAction("ExitFragment_" + IUtils.getMiddleAppid());
        // Registration is skipped without an activity; onDestroyView unregisters it, so a view
        // made again on a new activity (the instance is retained) registers there alone.
        if(getActivity() != null){
            getActivity().registerReceiver(broadcastReceiver, filter);
        }

        // The callback registered below is tied to this CallbackManager and gets Facebook results
        // only when onActivityResult forwards them to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success is reported first, which clears facebookLoginListener without
                        // calling onFailed.
                        invokeFacebookLoginListener(THIRD_LOGIN_SUCCESS);
                        //接口获取token
                        LogHelper.log("A+++++++++"+loginResult.toString());
                        AccessToken accessToken = loginResult.getAccessToken();

                        try {
                            // Sends the application id as appId and the access token as code, as a
                            // JSON string, to WelsalixLoginUtils with login type 8; Google sign-in
                            // uses type 9 and guest login type 5 with the same call.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("appId",accessToken.getApplicationId());
                            jsonObject.put("code",accessToken.getToken());
                            WelsalixLoginUtils.getInstance().onLogin(getActivity(),
                                    "", jsonObject.toString(), 8);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            invokeFacebookLoginListener(THIRD_LOGIN_FAILED);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling shows a localised toast and reports failure, so a waiting
                        // FailedCallback gets onFailed("").
                        Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_facebook_login_cancle"), Toast.LENGTH_SHORT).show();
                        invokeFacebookLoginListener(THIRD_LOGIN_FAILED);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Errors take the same path as cancelling, with a different toast text.
                        exception.printStackTrace();
                        Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_facebook_login_error"), Toast.LENGTH_SHORT).show();
                        invokeFacebookLoginListener(THIRD_LOGIN_FAILED);
                    }
                });


        // 随机字符串
        String uuid = String.valueOf(UUID.randomUUID());
        // The random UUID is only written to the log.
        LogHelper.log("uuid+++++++"+uuid);

        // Build a GoogleSignInClient with the options specified by gso.
        //创建google登录需要的实例对象
        GoogleSignInOptions signInOptions =new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(GoogleConfigs.CLIENT_ID).requestEmail().build();
        // mGoogleSignInClient uses DEFAULT_SIGN_IN and mGoogleGameSignInClient uses
        // DEFAULT_GAMES_SIGN_IN. Both request an ID
        // token for GoogleConfigs.CLIENT_ID, which handleSignInResult sends on.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), signInOptions);
        // onGoogleLogin() uses this games client whenever silent login is on;
        // onGoogleLogin(boolean, FailedCallback) uses it only when onlyLogin is also true.
        GoogleSignInOptions gameSignInOptions =new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestIdToken(GoogleConfigs.CLIENT_ID).requestEmail().build();
        mGoogleGameSignInClient = GoogleSignIn.getClient(getActivity(), gameSignInOptions);

        /*
         *  dialog 默认设置
         */
        if (getShowsDialog() && getDialog() != null) {
            // 除去dialog的风格
            getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
            // 隐藏标题（一定要放在setContentView 之前）
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 其他毫无规则的点击弹出框失效
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);//这个表示 dialog 点击手机的back键无效  dialog 不会被返回消息dismiss
        }
        // Keeps the same instance across configuration changes, so fields such as the listeners
        // and lastClickTime survive while the view, receiver and sign-in clients are rebuilt on
        // the new activity.
        setRetainInstance(true);// 翻屏retain 存活、

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Fills metrics from the attaching activity; dip2pixel and sp2pixel read it, so they work only
     * after attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogHelper.log("onAttach+++++++++");
        metrics = activity.getResources().getDisplayMetrics();
    }

    /**
     * Context overload of the same step; where the framework calls both overloads, metrics is
     * simply assigned twice from the same resources.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogHelper.log("onAttach+++++++++A");
        metrics = context.getResources().getDisplayMetrics();
    }

    /**
     * 广播
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Runs in each instance registered for the exit action, so one close() broadcast dismisses
        // every such dialog at once; an instance not shown as a dialog ignores it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ExitFragment_" + IUtils.getMiddleAppid())) {
                if (getShowsDialog()) {
                    dismissAllowingStateLoss();
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 退出所有的login 相关的activity 页面
     */
    public void close() {
        // Reaches this and every other registered instance through the exit broadcast; needs an
        // attached activity, as getActivity() is used directly.
        Intent intent = new Intent();
        intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
        getActivity().sendBroadcast(intent);
    }

    public void closeWx() {
        // Sends a broadcast with action CLOSE_WX; this class registers no receiver for that
        // action.
        Intent intent = new Intent();
        intent.setAction("CLOSE_WX");
        getActivity().sendBroadcast(intent);
    }
    /**
     * Tears down per-view state before the retained instance gets its next view: the receiver is
     * unregistered from the current activity, then Fragment's private mChildFragmentManager is set
     * to null through reflection. A missing field is only logged, while an access failure is
     * rethrown as a RuntimeException.
     */
    @Override
    public void onDestroyView() {
        // broadcastReceiver is set when the instance is built, so this test fails only if a
        // subclass assigns null to it.
        if(broadcastReceiver != null){
            LogHelper.log("destroy+++++++++");
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        super.onDestroyView();
        LogHelper.log("destroy+++++++++A");
        try {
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
     * 单位转换基础工具变量
     */
    private DisplayMetrics metrics;

    /**
     * dip 转 像素单位
     */
    public int dip2pixel(float dipValue) {
        // Rounds to the nearest pixel: with density 2.75, 10 dip gives 27.5, which Math.round
        // turns into 28.
        final float scale = metrics.density;
        return Math.round(scale * dipValue);
    }

    /**
     * sp 转 像素单位
     */
    public int sp2pixel(float spValue) {
        // Adding 0.5 and truncating rounds half up for non-negative sizes: with scaledDensity 3.0,
        // 14.2 sp gives 42.6 + 0.5 = 43.1, cast to 43. scaledDensity includes the user's font
        // scale, unlike density in dip2pixel.
        return (int)(spValue * metrics.scaledDensity + 0.5f);
    }

    /**
     * Subclasses set this fragment as the click listener and override onNoDoubleClick instead of
     * onClick, which filters out repeat clicks within MIN_CLICK_DELAY_TIME.
     */
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        lastClickTime = currentTime;
    }

    /**
     * Empty by default; receives only clicks that passed the 500 ms filter.
     */
    public void onNoDoubleClick(View v) {
    }


    /**
     * google登录
     */
    public void onGoogleLogin() {
        // Starts Google sign-in without storing a callback: on Play services SUCCESS the chosen
        // client's intent is launched with RC_SIGN_IN and the result arrives in onActivityResult;
        // any other status shows a toast, or nothing for an unlisted code, and the login goes no
        // further.
        mActivity = getActivity();
        // Returns a ConnectionResult status code; the ConnectionResult object built below serves
        // only the log line with its error message.
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(mActivity);
        LogHelper.log("google+++++"+status);
        ConnectionResult connectionResult = new ConnectionResult(status);
        LogHelper.log("status++++++"+connectionResult.getErrorMessage());
        switch (status) {
            /**
             * 代表成功，可以进行下一步的处理
             */
            case ConnectionResult.SUCCESS:
                // Silent mode launches the games client directly. Otherwise the plain client signs
                // out first and launches its sign-in intent only in the completion callback, so
                // the account chooser is shown instead of the last account being reused; the
                // intent starts whether or not signOut succeeded, as the task result is not
                // checked.
                if(LoginInfo.isSilentLogin()){
                    Intent signInIntent = mGoogleGameSignInClient.getSignInIntent();
                    // startActivityForResult is the fragment's own, so the result comes back to
                    // this fragment's onActivityResult.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }else{
                    mGoogleSignInClient.signOut()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                                    startActivityForResult(signInIntent, RC_SIGN_IN);
                                }
                            });
                }
                break;
                // 当google服务失效等非用户原因
            case ConnectionResult.SERVICE_MISSING:
                // Each unavailable status shows its constant name as a raw toast; only
                // SERVICE_VERSION_UPDATE_REQUIRED uses a localised resource string.
                Toast.makeText(mActivity, "SERVICE_MISSING", Toast.LENGTH_SHORT).show();
                break;
            // 当google服务需要更新时
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(getActivity(), ResourceUtils.getString(mActivity, "toastmsg_google_play_service_update"), Toast.LENGTH_SHORT).show();
                break;
            // 当前google服务被关闭
            case ConnectionResult.SERVICE_DISABLED:
                Toast.makeText(mActivity, "SERVICE_DISABLED", Toast.LENGTH_SHORT).show();
                break;
            // 这个状态代表需要用户登陆他们的Google账号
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
            case ConnectionResult.SERVICE_UPDATING:
                Toast.makeText(mActivity, "SERVICE_UPDATING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_MISSING_PERMISSION:
                Toast.makeText(mActivity, "SERVICE_MISSING_PERMISSION", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.RESTRICTED_PROFILE:
                Toast.makeText(mActivity, "RESTRICTED_PROFILE", Toast.LENGTH_SHORT).show();
                break;
            // An unlisted status produces no toast.
            default:
                connectionResult.getErrorMessage();
                break;
        }
    }
    /**
     * google 登录
     */
    public void onGoogleLogin(boolean onlyLogin,FailedCallback failedCallback) {

        // Stored before any check so that every exit path below can reach this callback; a call
        // made while an earlier Google login is pending replaces the earlier callback.
        this.googleLoginListener = failedCallback;
        mActivity = getActivity();

        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(mActivity);
        LogHelper.log("google+++++"+status);
        ConnectionResult connectionResult = new ConnectionResult(status);

        LogHelper.log("status++++++"+connectionResult.getErrorMessage());

        switch (status) {
/**
 * 代表成功，可以进行下一步的处理
 */
            case ConnectionResult.SUCCESS:
                if(LoginInfo.isSilentLogin()){//静默登录模式
                    // In silent mode onlyLogin selects the games client; outside silent mode
                    // onlyLogin is ignored and the plain client is signed out first, as in
                    // onGoogleLogin().
                    if(onlyLogin){//游戏登录
                        Intent signInIntent = mGoogleGameSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }else{//普通登录
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }

                }else{//非静默登录模式
                    mGoogleSignInClient.signOut()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                                    startActivityForResult(signInIntent, RC_SIGN_IN);
                                }
                            });
                }
                break;
// 当google服务失效等非用户原因
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(mActivity, "SERVICE_MISSING", Toast.LENGTH_SHORT).show();
                break;
// 当google服务需要更新时
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                invokeGoogleLoginListener(THIRD_CONNECT_FAILED);
                Toast.makeText(getActivity(), ResourceUtils.getString(mActivity, "toastmsg_google_play_service_update"), Toast.LENGTH_SHORT).show();
                break;
// 当前google服务被关闭
            case ConnectionResult.SERVICE_DISABLED:
                Toast.makeText(mActivity, "SERVICE_DISABLED", Toast.LENGTH_SHORT).show();
                break;
// 这个状态代表需要用户登陆他们的Google账号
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
            case ConnectionResult.SERVICE_UPDATING:
                Toast.makeText(mActivity, "SERVICE_UPDATING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_MISSING_PERMISSION:
                Toast.makeText(mActivity, "SERVICE_MISSING_PERMISSION", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.RESTRICTED_PROFILE:
                Toast.makeText(mActivity, "RESTRICTED_PROFILE", Toast.LENGTH_SHORT).show();
                break;
            default:
                connectionResult.getErrorMessage();
                break;
        }
        // Every non-SUCCESS status, including unlisted ones handled by default, reports
        // THIRD_CONNECT_FAILED; on SUCCESS the listener stays set until handleSignInResult
        // reports.
        if(status!=ConnectionResult.SUCCESS){//谷歌play服务不可用
            invokeGoogleLoginListener(THIRD_CONNECT_FAILED);
        }

    }

    /**
     * One-shot: any call clears the listener, and only a non-success result reaches onFailed,
     * always with an empty string. A second call finds null and does nothing. That is why the
     * SERVICE_VERSION_UPDATE_REQUIRED case in onGoogleLogin(boolean, FailedCallback), plus the
     * status check after the switch, still yields a single onFailed.
     */
    private void invokeGoogleLoginListener(int result) {
        if (googleLoginListener != null) {
            if (result != THIRD_LOGIN_SUCCESS) {
                googleLoginListener.onFailed("");
            }
            googleLoginListener = null;
        }
    }

    /**
     * Same one-shot rule as invokeGoogleLoginListener, for the callback stored by
     * onFacebookLogin(FailedCallback); the FacebookCallback registered in onCreateView is its only
     * caller.
     */
    private void invokeFacebookLoginListener(int result) {
        if (facebookLoginListener != null) {
            if (result != THIRD_LOGIN_SUCCESS) {
                facebookLoginListener.onFailed("");
            }
            facebookLoginListener = null;
        }
    }

    /**
     * facebook 登录
     */
    public void onFacebookLogin(FailedCallback failedCallback) {
        // Stores the callback, logs out any current Facebook token so the user logs in anew, and
        // asks only for public_profile. Passing this fragment makes the result come back through
        // this fragment's onActivityResult to callbackManager, which runs the FacebookCallback.
        this.facebookLoginListener = failedCallback;
        if (AccessToken.getCurrentAccessToken() != null){
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile"));

    }
    /**
     * facebook 登录
     */
    public void onFacebookLogin() {
        // Same flow as onFacebookLogin(FailedCallback) but leaves facebookLoginListener as it was,
        // so a callback kept from an earlier call that has not yet reported is still the one
        // invoked.
        if (AccessToken.getCurrentAccessToken() != null){
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile"));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.log("RC_SIGN_IN+++++++"+requestCode);
        // Only RC_SIGN_IN is treated as Google; resultCode is not checked, and a cancelled or
        // failed sign-in reaches handleSignInResult as an ApiException.
        if (requestCode == RC_SIGN_IN) {
            LogHelper.log("data+++++++"+String.valueOf(data.getParcelableExtra("googleSignInStatus")));
            LogHelper.log("account+++++++"+String.valueOf(data.getParcelableExtra("googleSignInAccount")));
            // This result object only feeds the two log lines; the outcome is decided by the Task
            // passed to handleSignInResult.
            GoogleSignInResult res = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            //if login done successful
            if (res.isSuccess()) {
                LogHelper.log("onActivityResult: " + res.getSignInAccount());
            } else {
                LogHelper.log("onActivityResult: " + res.getStatus());
            }

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }else{
            //facebook登录回调
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }
    /**
     * Failure hook for Google sign-in that dismisses the dialog when it is shown as one; being
     * protected, subclasses can override it to react differently.
     */
    protected void onGoogleLoginResultFail(){
        if (getShowsDialog()) {
                dismissAllowingStateLoss();
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. On success, the client
     * ID and the account's ID token go to WelsalixLoginUtils with type 9. A failure shows a toast,
     * runs onGoogleLoginResultFail and reports THIRD_LOGIN_FAILED.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            LogHelper.log("getId++++"+account.getId());
            LogHelper.log("getDisplayName++++"+account.getDisplayName());
            LogHelper.log("getEmail++++"+account.getEmail());
            LogHelper.log("getServerAuthCode++++"+account.getServerAuthCode());
            LogHelper.log("account++++"+account.getAccount());
            LogHelper.log("getGrantedScopes++++"+account.getGrantedScopes());
            LogHelper.log("getPhotoUrl++++"+account.getPhotoUrl());
            LogHelper.log("getRequestedScopes++++"+account.getRequestedScopes());
            //当前登录的用户 可以获取到一些基本的用户信息，包括Email 或ID等
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clientId",GoogleConfigs.CLIENT_ID);
                jsonObject.put("idToken",account.getIdToken());
                WelsalixLoginUtils.getInstance().onLogin(getActivity(),
                        "", jsonObject.toString(), 9,new FailedCallback() {
                    @Override
                    public void onFailed(String s) {
                        invokeGoogleLoginListener(THIRD_CONNECT_FAILED);
                    }
                });
                // Success is reported as soon as onLogin returns, which clears googleLoginListener
                // without calling onFailed.
                invokeGoogleLoginListener(THIRD_LOGIN_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_google_login_cancle"), Toast.LENGTH_SHORT).show();
                onGoogleLoginResultFail();
                invokeGoogleLoginListener(THIRD_LOGIN_FAILED);
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            LogHelper.log("statusCode+++++"+e.getStatusCode());
            e.printStackTrace();
            Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_google_login_cancle"), Toast.LENGTH_SHORT).show();
            onGoogleLoginResultFail();
            invokeGoogleLoginListener(THIRD_LOGIN_FAILED);
        }
    }

    /**
     * quick login
     */
    public void onQuickLogin() {
        // Passes a null callback, which quickLogin tests before each of its callback uses.
        onQuickLogin(null);
    }
    /**
     * quick login
     */
    public void onQuickLogin(FailedCallback quickLoginFailed) {

        // A set CCF visitor flag is consumed first: it is reset so the next call logs in normally,
        // NPSDKHelper's login listener gets loginFail("ccf_visitor"), every dialog registered for
        // the exit broadcast closes, and no login request is made.
        if (NPConst.IS_CCF_VISITOR) {
            NPConst.IS_CCF_VISITOR = false;
            NPSDKHelper.loginListener.loginFail("ccf_visitor");
            close();
            return;
        }
        // Reads the stored guest id and session; if either is missing or empty, the login goes
        // through WelsalixLoginUtils with login type 5 and empty strings instead of the direct
        // request.
        String userId = AccountUtil.getGuestAccount(getActivity());
        String session = AccountUtil.getGuestPwd(getActivity());
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(session)) {
            WelsalixLoginUtils.getInstance().onLogin(getActivity(), "", "", 5, quickLoginFailed);
            return;
        }
        // The stored id must parse as a decimal long; otherwise Long.parseLong throws
        // NumberFormatException here.
        quickLogin(Long.parseLong(userId), session,quickLoginFailed);
    }


    /**
     * 快速登陆 package 内 login 类相关的type 直接快速登录
     *
     * @param userid    通行证uid
     * @param session 通行证session
     */
    public void quickLogin(long userid, String session, final FailedCallback failedCallback) {
        // 请求参数
        IPW w = new IPW();
        // The body order is fixed, user id first and session second; ComReq sends it as
        // AUTO_LOGIN_REQ and expects a LOGIN_RESP answer, which reaches the listener below.
        w.writeU64(userid);
        w.writeUTF8WithULEB128Length(session);

        new ComReq().request(getActivity(), 1, true, w,
                NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {

                    @Override
                    public void response(boolean isSuccess, IPR ipr, String netError) {
                        // Default failure text; it is replaced by the server's msg once a
                        // LOGIN_RESP chunk is parsed, and again by a localised text for the known
                        // error codes below.
                        String msg = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                        // A successful request can still be a failed login; the server's verdict
                        // is loginRespChunk.result.
                        if (isSuccess) {
                            ProtocolParser parser = new ProtocolParser();
                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            // The parser is given only the LOGIN_RESP chunk parser, registered
                            // under the same key used to read the chunk back.
                            parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                            ProtocolData protocolData;
                            try {
                                protocolData = parser.parse(ipr.byteArray());
                                //解析登录接口返回的数据
                                LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                                if (null != loginRespChunk) {
                                    msg = loginRespChunk.msg;

                                    LogHelper.log("quickLogin #result=" + loginRespChunk.result + ", #msg=" + msg);
                                    LogHelper.log("quickLogin #userId=" + loginRespChunk.userId + ", #verified=" + loginRespChunk.verified);

                                    // Result 0 is success: the login type is set to 5 and the
                                    // response fields are copied into UserInfo's static setters,
                                    // with the login time taken from the local clock.
                                    if (loginRespChunk.result == 0) {
                                        UserInfo.setLoginType(5);
                                        UserInfo.setSessionId(loginRespChunk.sessionId);
                                        UserInfo.setUserId(loginRespChunk.userId);
                                        UserInfo.setVerified(loginRespChunk.verified);
                                        // userCenter add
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
                                        // 记录已登录账号
                                        AccountUtil.updateHistoryAccount(getActivity(), NPUserCenter.instance().accountList);
                                        AccountUtil.recordAccount(getActivity(), true);
                                        if (UserInfo.getLoginType() == 5) {
                                            AccountUtil.recordGuestAccount(getActivity(), String.valueOf(UserInfo.getUserId()), UserInfo.getSessionId());
                                        }

                                        // On success the message is the localised logged-in text;
                                        // the QUICK_LOGIN_SUCCESS branch of handleResult does not
                                        // read msg.
                                        handleResult(QUICK_LOGIN_SUCCESS, ResourceUtils.getString(getActivity(), "toastmsg_user_logined"), null);
                                    } else {

                                        // Known error codes swap the server message for a
                                        // localised one; an unknown code keeps the server's text,
                                        // and handleResult falls back to the default text only
                                        // when that is null or empty.
                                        switch (loginRespChunk.result) {
                                            case NPConst.COMMON_ERROR_CODE_MISSING_PARAMS:
                                                msg = ResourceUtils.getString(getActivity(), "errormsg_missing_params");
                                                break;
                                            case NPConst.COMMON_ERROR_CODE_INVALID_PARAMS:
                                                msg = ResourceUtils.getString(getActivity(), "errormsg_invalid_params");
                                                break;
                                            case NPConst.USER_LOGIN_SESSION_EXPIRE:
                                                msg = ResourceUtils.getString(getActivity(), "errormsg_session_expire");
                                                break;
                                            case NPConst.USER_LOGIN_ACCOUNT_FREEZE:
                                                msg = ResourceUtils.getString(getActivity(), "errormsg_account_freeze");
                                                break;
                                            case NPConst.URS_TOKEN_VALIDATION_FAILED:
                                                msg = ResourceUtils.getString(getActivity(), "errormsg_validation_failed");
                                                break;
                                            case NPConst.URER_BIND_ACCOUNT_INEXISTENT:
                                                msg = ResourceUtils.getString(getActivity(), "errormsg_account_inexistent");
                                                break;
                                            case NPConst.URER_BIND_ACCOUNT_LOGINED:
                                                msg = ResourceUtils.getString(getActivity(), "errormsg_account_logined");
                                                break;
                                            case NPConst.URER_BIND_ACCOUNT_BINDED:
                                                msg = ResourceUtils.getString(getActivity(), "errormsg_account_binded");
                                                break;
                                            case NPConst.USER_LOGIN_SYSTEM_ERROR:
                                                msg = ResourceUtils.getString(getActivity(), "errormsg_system_error");
                                                break;
                                            default:
                                                break;
                                        }
                                        // The callback hears onFailed("") first, and handleResult
                                        // then passes the same callback on to the guest login it
                                        // starts.
                                        if (failedCallback != null) {
                                            failedCallback.onFailed("");
                                        }
                                        handleResult(QUICK_LOGIN_ERROR, msg, failedCallback);
                                    }

                                }
                            } catch (ProtocolException e) {
                                // An answer that fails to parse ends as a failed request does.
                                e.printStackTrace();
                                handleResult(NETWORK_ERROR, msg, null);
                                if (failedCallback != null) {
                                    failedCallback.onFailed("");
                                }
                            }

                        } else {
                            // Only the exact error string networkerror gets the localised network
                            // text and is passed on to the callback; any other failure, including
                            // a null netError, passes an empty string.
                            if (netError != null && netError.equals("networkerror")) {
                                handleResult(NETWORK_ERROR,
                                        ResourceUtils.getString(getActivity(), "toastmsg_network_error"), null);
                                if (failedCallback != null) {
                                    failedCallback.onFailed("networkerror");
                                }
                            } else {
                                handleResult(NETWORK_ERROR,
                                        msg, null);
                                if (failedCallback != null) {
                                    failedCallback.onFailed("");
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Dispatches on QUICK_LOGIN_SUCCESS, QUICK_LOGIN_ERROR and NETWORK_ERROR; any other code does
     * nothing.
     */
    public void handleResult(int what, String msg, FailedCallback failedCallback) {
        switch (what) {
            case QUICK_LOGIN_SUCCESS:

                // The exit broadcast goes out before the game is told about the login, closing
                // every registered login dialog, this one included when it is shown as a dialog.
                Intent intent_exi = new Intent();
                intent_exi.setAction("ExitFragment_" + IUtils.getMiddleAppid());
                if(getActivity()!=null){
                    getActivity().sendBroadcast(intent_exi);
                }

                if(getActivity()!=null){
                    // Silent mode skips the agreement and announcement checks: it sets the login
                    // flag, builds an NPUserInfo from UserInfo, hands it to the game's login
                    // listener, shows the toast and closes.
                    if(LoginInfo.isSilentLogin()){//静默登录模式
                        IUtils.setLoginFlag(true);//登录成功的标记
//通知游戏方登录结果
                        NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                        NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                        ToastUtils.getInstance(getActivity()).show();
                        // 关闭登录相关页面
                        close();
                    }else{//非静默登录或帐号切换模式
                        // When showAgreementPrivacy returns true, this method goes no further, so
                        // neither an announcement nor loginSuccess comes from here.
                        if (!ProtocolManager.showAgreementPrivacy(getActivity())) {
//协议和隐私已通过，处理公告等其他逻辑，有公告显示公告，否则显示登录结果
                            NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                            SharedPreferences spAnnouncement = getActivity().getSharedPreferences("Announcement", Context.MODE_PRIVATE);
                            // Per-user flag stored under the user id, default true; false means an
                            // announcement is pending, so it is set back to true and the
                            // announcement opens without the version or type checks.
                            boolean showAnnouncement = spAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), true);
                            if (!showAnnouncement) {
//重置标记并打开公告
                                spAnnouncement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).apply();
                                // On every path that opens the announcement, this method neither
                                // sets the login flag nor calls loginSuccess.
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            } else {
//比较端上保存的公告版本号
                                SharedPreferences spVersion = getActivity().getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
                                // The stored version defaults to -1. The announcement opens when
                                // the server's version differs from the stored one and is not -1:
                                // stored 3 and server 4 opens it, server -1 never does. This
                                // method does not save the new version.
                                long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1) {
//公告版本有变化，打开公告
                                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                    announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                } else {
//按公告类型处理
                                    switch (LoginInfo.mAnnouncementType) {
                                        // Type 1: the last shown time, 0 when none is stored, is
                                        // checked against now with ToolUtils.isYeasterDay; true
                                        // saves now and opens the announcement, false reports
                                        // login success.
                                        case 1: {
                                            SharedPreferences spTime = getActivity().getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                                            long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);

                                            if (ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis())) {
//不是同一天，更新记录展示时间
                                                spTime.edit().putLong(String.valueOf(UserInfo.getUserId()), System.currentTimeMillis()).apply();
                                                //打开公告
                                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                            } else {
//是同一天，显示登录结果
                                                IUtils.setLoginFlag(true);
                                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                               ToastUtils.getInstance(getActivity()).show();
                                                close();
                                            }
                                            break;
                                        }
                                        // Type 2 opens the announcement on every login that
                                        // reaches this switch.
                                        case 2: {
                                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                            announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                            break;
                                        }
                                        case 3: {

                                            SharedPreferences spCloseAnnount = getActivity().getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                                            // Type 3: the per-user closeAnnount flag, default
                                            // false, keeps the announcement opening on each login
                                            // until it becomes true; after that, login success is
                                            // reported directly.
                                            boolean closeAnnount = spCloseAnnount.getBoolean(String.valueOf(UserInfo.getUserId()), false);
                                            if (!closeAnnount) {
                                                //打开公告
                                                NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                                neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                            } else {

                                                IUtils.setLoginFlag(true);
                                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                                ToastUtils.getInstance(getActivity()).show();
                                                close();
                                            }
                                            break;
                                        }
                                        // Any other announcement type reports login success
                                        // directly, with the same four steps as silent mode.
                                        default: {
//其他类型，返回登录结果
                                            IUtils.setLoginFlag(true);//登录成功的标记
                                           NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                            ToastUtils.getInstance(getActivity()).show();
                                            close();
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }

                }


                break;
            // The game receives loginFail with the message, or the default text when empty. A
            // guest login through WelsalixLoginUtils then follows, with the stored session and the
            // same callback.
            case QUICK_LOGIN_ERROR:
                String errorMsg = msg;
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                }
                NPUserCenter.instance().getLoginListener().loginFail(errorMsg);

                String session = AccountUtil.getGuestPwd(getActivity());

                WelsalixLoginUtils.getInstance().onLogin(getActivity(), "", session, 5, failedCallback);

                break;
            case NETWORK_ERROR:
                // Shows the localised network-error text as a long toast, whatever msg holds;
                // callbacks are not touched here.
                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_network_error"), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * True while the fragment is added to an activity and not detached.
     */
    public boolean isActive() {
        return isAdded() && !isDetached();
    }

}
