/*
 * Central user-account entry point: it is a single shared instance that stores the context given
 * to init, loads saved accounts and login settings, binds the floating-view service, and on login
 * registers a broadcast receiver and picks a silent or active login UI from the config, account
 * history and saved token. Other methods handle binding an account, logout and account switching,
 * the floating view across activity lifecycle hooks, parsing externally supplied login data into
 * UserInfo, and starting the billing client. init must run first with an Activity, because several
 * paths cast the stored context to Activity. Login stores the listener that the receiver and
 * custom-login path later call.
 */
package com.netease.npsdk.usercenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPLoginMode;
import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.pay.google.MyBillingImpl;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.floatview.FloatViewService;
import com.netease.npsdk.sh.login.NeBoltrendLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.NeThridLoginFragment;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.SecondLoginFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.sh.login.silent.AutoLoginTokenFragment;
import com.netease.npsdk.sh.login.silent.FirstLoginFragment;
import com.netease.npsdk.sh.login.silent.SelectLoginFragment;
import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.bean.BoltrendResult;
import com.netease.npsdk.usercenter.chunk.HasWelsalixAccountReqChunk;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.protocol.AntiAddictionQuery;
import com.netease.npsdk.usercenter.protocol.LogoutProtocol;
import com.netease.npsdk.usercenter.protocol.RealNameRegProtocol;
import com.netease.npsdk.usercenter.protocol.SummitRoleInfoProtocol;
import com.netease.npsdk.usercenter.protocol.SwitchAccountProtocol;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.utils.WelsalixLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关API入口，包括初始化/登录/切换用户/登出等
 */
public class NPUserCenter implements UserManager{
	/**
	 * Saved account history; in both login styles an empty list means the first-login screens and
	 * a non-empty one means the history or token path.
	 */
	public LinkedList<User> accountList = new LinkedList<User>();
	/**
	 * Bound floating-view service; null until onServiceConnected runs and again after a
	 * disconnect, so every float call checks it first.
	 */
	private  FloatViewService mFloatViewService;
	/**
	 * Context stored by init; silentLoginStyle, activeLoginStyle and initGooglePay cast it to
	 * Activity for fragment managers and billing.
	 */
	private  Context mApplictionContext;
	private static volatile NPUserCenter instance;
	/**
	 * Set by login (only once init has succeeded) and by saveCustomLoginInfo; the broadcast
	 * receiver and both login styles call it directly.
	 */
	private NPLoginListener yjLoginListener;
	/**
	 * Static so that hideAutoLogin, a static method, can dismiss the dialog that activeLoginStyle
	 * shows.
	 */
	private static AutoLoginDialog autoLoginDig = null;

	/**
	 * One-shot callback for the current bind request; invokeBindListener clears it after a single
	 * report.
	 */
	private NPBindAccountListener bindAccountListener;
	/**
	 * True while broadcastReceiver is registered; login registers only when it is false, and
	 * logout, switchAccount and onDestroy unregister only when it is true, then reset it, so each
	 * registration is undone at most once.
	 */
	private boolean brTag = false;

	/**
	 * Actions carry the middle app id as a suffix, so only broadcasts for this app id match;
	 * "ResetPwd_" is registered in login but matches neither branch here.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Account changed elsewhere: show a toast, then report a logout to the game with code
			// 90881 and the switch-account message.
			if (action.equalsIgnoreCase("ChangeUser_" + IUtils.getMiddleAppid())) {
				Toast.makeText(mApplictionContext, ResourceUtils.getString(mApplictionContext, "toastmsg_login_out"), Toast.LENGTH_SHORT).show();
				NPUserCenter.instance().getLoginListener().logoutSuccess(90881, BoltrendResult.SWITCH_ACCOUNT_MSG);
			}
			// 绑定账号
			else if (action.equalsIgnoreCase("BindAccount_" + IUtils.getMiddleAppid())) {
				login();
			}
		}
	};

	
	//监听服务是否已经开启
	private boolean isConnected = false;
	/**
	 * isConnected holds the result of bindService in init, and onDestroy unbinds only when it is
	 * true.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			mFloatViewService = ((FloatViewService.FloatViewBinder) boundService).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mFloatViewService = null;
		}
	};

	/**
	 * Clearing the listener after either outcome means later calls for the same request do
	 * nothing. For example, if a bind response both fails and reports "networkerror", the game
	 * still gets one callback.
	 */
	public void invokeBindListener(boolean success, String msg) {
		if (bindAccountListener != null) {
			if (success) {
				bindAccountListener.onSuccess(msg);
				bindAccountListener = null;
			} else {
				bindAccountListener.onFailure(msg);
				bindAccountListener = null;
			}
		}
	}

	private NPUserCenter() {
		
	}



	/**
	 * Private no-argument overload, run after an account is bound: it reports a switch-account
	 * logout to the game listener and broadcasts "FinishProfile" so the profile screen closes.
	 */
	private void login() {
		instance().getLoginListener().logoutSuccess(90881, BoltrendResult.SWITCH_ACCOUNT_MSG);
		Intent intent_close = new Intent();
		intent_close.setAction("FinishProfile");
		mApplictionContext.sendBroadcast(intent_close);
	}
	
	/**
	 * Synchronized lazy creation, so concurrent first calls still share one instance.
	 */
	public synchronized static NPUserCenter instance() {
		if (instance == null) {
			instance = new NPUserCenter();
		}
		return instance;
	}
	
	public boolean isLandScreen(){
		return ToolUtils.isLandScreen(mApplictionContext);
	}

	/**
	 * @param context 上下文对象
	 */
	@Override
	public void init(Context context) {
		// 保存当前上下文
		NPUserCenter.instance().mApplictionContext = context;
		/*
		 * 加载历史帐号信息
		 */
		NPUserCenter userCenter = NPUserCenter.instance();
		LogHelper.log("Check before load #size:" + userCenter.accountList.size());

		// Loads saved accounts; the logs on either side show accountList before and after.
		AccountUtil.loadHistoryAccount(context);

		for (int i = 0; i < userCenter.accountList.size(); i++) {
			LogHelper.log("Check after load #account:" + userCenter.accountList.get(i).getAccount());
		}
		// The floating-view service is bound only when the login config loads successfully; on
		// failure mFloatViewService stays null and the float methods do nothing.
		LoginInfo.initLoginConfig(context, new NeInitCallBack() {

            @Override
            public void onInitSuccess() {
                try {
                    Intent intent = new Intent(context, FloatViewService.class);
                    isConnected = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {

                }
            }

            @Override
            public void onInitFail(String msg) {

            }
        });
		DeviceInfo.init(context);
		
		IUtils.init(context);
		// login checks this flag and only shows a toast while it is false.
		IUtils.setInitFlag(true);

	}

	/**
	 * 登录
	 */
	@Override
	public void login(Activity activity, NPLoginMode loginMode, NPLoginListener loginListener) {
		LogHelper.log("Login: brTag = " + brTag);
		// Registers the three actions once; on Android 13 and later RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts from this app.
		if (!brTag) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("ChangeUser_" + IUtils.getMiddleAppid());
			filter.addAction("ResetPwd_" + IUtils.getMiddleAppid());
			filter.addAction("BindAccount_" + IUtils.getMiddleAppid());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mApplictionContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mApplictionContext.registerReceiver(broadcastReceiver, filter);
			}
			brTag = true;
		}
		// Without init the listener is not stored and no login UI appears.
		if (!IUtils.getInitFlag()) {
			Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_init_fail"), Toast.LENGTH_LONG).show();
		}
		else {
			// The listener is stored before either style runs, because both may call loginFail at
			// once.
			yjLoginListener = loginListener;
			WelsalixLoginUtils.getInstance().setCurrentContext(activity);

			/* 判断是否静默登录 */
			if (LoginInfo.isSilentLogin()) {
                silentLoginStyle(activity, loginMode);
            } else {
                activeLoginStyle(activity, loginMode);
            }
		}
	}

	/**
	 * Silent flow: a saved login flag plus a non-empty token goes straight to token login.
	 * Otherwise custom mode fails at once; with no history, type 9 is preferred over type 5 over
	 * the selection screen; with history, token login is used. Example: no token, mode not custom,
	 * empty history, types [5, 9] gives FirstLoginFragment(9), because the loop for 9 runs first.
	 */
	private void silentLoginStyle(Activity activity, NPLoginMode loginMode) {
		// Fragments are shown on the stored init Activity, not on the activity passed in.
		Activity mainActivity = (Activity)mApplictionContext;
        FragmentManager fragmentManager = mainActivity.getFragmentManager();

        boolean lastLogined = AccountUtil.getLoginFlag(activity);
        String token = AccountUtil.getLoginToken(activity);

        if (lastLogined && token != null && !token.equals("")) {
            // token快速登录
            UserInfo.loadLastLoginInfo(activity);
            AutoLoginTokenFragment autoLoginTokenFragment = new AutoLoginTokenFragment();
            autoLoginTokenFragment.showAllowingStateLoss(fragmentManager, AutoLoginTokenFragment.class.getSimpleName());
        } else {
            // 1，第一次安装之后-----登录对话框；
            // 2，卸载重新安装之后，显示历史账号
            // 3，登出----账号切换对话框
            if (NPLoginMode.CUSTOM_LOGIN == loginMode) {
                // Custom mode without a usable saved token shows no UI and only reports the
                // failure.
                yjLoginListener.loginFail("CustomerLoginTokenInvalid");
            }
            else {
				// Unlike the active style, a non-empty history without a valid token still goes to
				// AutoLoginTokenFragment.
				if (instance().accountList.size() == 0) {
				    for(LoginType loginType : LoginInfo.mListLoginTypes){
                        if(loginType.getType() == 9){
                            FirstLoginFragment firstLoginFragment = FirstLoginFragment.newInstance(9);
                            firstLoginFragment.showAllowingStateLoss(fragmentManager, FirstLoginFragment.class.getSimpleName());
                            return;
                        }
                    }
                    for(LoginType loginType : LoginInfo.mListLoginTypes) {
                        if(loginType.getType() == 5) {
                            FirstLoginFragment firstLoginFragment = FirstLoginFragment.newInstance(5);
                            firstLoginFragment.showAllowingStateLoss(fragmentManager, FirstLoginFragment.class.getSimpleName());
                            return;
                        }
                    }
                    SelectLoginFragment selectLoginFragment = new SelectLoginFragment();
                    selectLoginFragment.showAllowingStateLoss(fragmentManager, SelectLoginFragment.class.getSimpleName());
				} else {
                    // token快速登录
                    UserInfo.loadLastLoginInfo(activity);
                    AutoLoginTokenFragment autoLoginTokenFragment = new AutoLoginTokenFragment();
                    autoLoginTokenFragment.showAllowingStateLoss(fragmentManager, AutoLoginTokenFragment.class.getSimpleName());
				}
            }
        }
	}

	/**
	 * Active flow: with a saved flag and token it restores UserInfo from the saved values and
	 * shows AutoLoginDialog. Otherwise custom mode fails, no history shows a first-login fragment
	 * chosen by LoginInfo.mType, and history shows SecondLoginFragment.
	 */
	private void activeLoginStyle(Activity activity, NPLoginMode loginMode) {
		boolean lastLogined = AccountUtil.getLoginFlag(activity);
		String token = AccountUtil.getLoginToken(activity);

		Activity mainActivity = (Activity)mApplictionContext;
		FragmentManager fragmentManager = mainActivity.getFragmentManager();
		// This transaction is committed only in the no-history switch below; the history branch
		// opens its own transaction.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (lastLogined && token != null && !token.equals("")) {
			// 自动登录
			/*
			 * 帐号服务器端已经有相关信息，自动登录
			 */
			int accountType = AccountUtil.getLoginType(activity);
			UserInfo.setLoginType(accountType);
			// Long.parseLong throws NumberFormatException if the saved uid is not a decimal
			// number.
			UserInfo.setUserId(Long.parseLong(AccountUtil.getLoginUid(activity)));
			UserInfo.setUserName(AccountUtil.getAccount(activity));
			UserInfo.setSessionId(AccountUtil.getLoginToken(activity));
			UserInfo.setAccount(AccountUtil.getAccount(activity));
            // If the activity is finishing, no dialog is created and nothing is shown for this
            // login.
            if(!activity.isFinishing()) {
                autoLoginDig = new AutoLoginDialog(activity);
                autoLoginDig.show();
            }
		} else {
			// 1，第一次安装之后-----登录对话框；
			// 2，卸载重新安装之后，显示历史账号
			// 3，登出----账号切换对话框
			if (NPLoginMode.CUSTOM_LOGIN == loginMode) {
				yjLoginListener.loginFail("CustomerLoginTokenInvalid");
			}
            else {
				if (instance().accountList.size() == 0) {
					// Types 0 and 3 add their own fragment; 1 and 2 build the same
					// NeThridLoginFragment. Cases 1 to 3 share the tag "NeBoltrendLoginFragment".
					// Any other value adds no fragment.
					switch (LoginInfo.mType) {
					case 0:
						NeLoginFragment mNeLoginFragment = new NeLoginFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("islogin", false);
						bundle.putBoolean("isshow", false);
						bundle.putBoolean("issecond", false);
						bundle.putBoolean("noShowNumber", true);
						mNeLoginFragment.setArguments(bundle);
						transaction.add(mNeLoginFragment, "NeLoginFragment");
						transaction.commitAllowingStateLoss();
						break;
					case 1:
						NeThridLoginFragment mNeThridLoginFragment = new NeThridLoginFragment();
						Bundle bundle_thrid = new Bundle();
						bundle_thrid.putBoolean("isshow", false);
						bundle_thrid.putBoolean("issecond", false);
						mNeThridLoginFragment.setArguments(bundle_thrid);
						transaction.add(mNeThridLoginFragment, "NeBoltrendLoginFragment");
						transaction.commitAllowingStateLoss();
						break;
					case 2:
						NeThridLoginFragment mThridLoginFragment = new NeThridLoginFragment();
						Bundle bundle_se = new Bundle();
						bundle_se.putBoolean("isshow", false);
						bundle_se.putBoolean("issecond", false);
						mThridLoginFragment.setArguments(bundle_se);
						transaction.add(mThridLoginFragment, "NeBoltrendLoginFragment");
						transaction.commitAllowingStateLoss();
						break;
					case 3:
						NeBoltrendLoginFragment mNeWelsalixLoginFragment = new NeBoltrendLoginFragment();
						Bundle bundle_welsalix = new Bundle();
						bundle_welsalix.putBoolean("isshow", false);
						bundle_welsalix.putBoolean("issecond", false);
						bundle_welsalix.putBoolean("noShowNumber", true);
						mNeWelsalixLoginFragment.setArguments(bundle_welsalix);
						transaction.add(mNeWelsalixLoginFragment, "NeBoltrendLoginFragment");
						transaction.commitAllowingStateLoss();
						break;
					}
				}
				else {
					/*
					 * 有历史帐号,显示二次登录界面
					 */
					Activity launchFragmentActivity = (Activity) mApplictionContext;
					// History exists but there is no valid token, so the second-login screen is
					// added under its own tag.
					SecondLoginFragment secondLoginFragment = new SecondLoginFragment();
					FragmentManager fm = launchFragmentActivity.getFragmentManager();
					FragmentTransaction tx = fm.beginTransaction();
					tx.add(secondLoginFragment, "SecondLoginFragment");
					tx.commitAllowingStateLoss();
				}
            }
		}
	}

	/**
	 * The reference is cleared only when the dialog is showing; a dialog already dismissed
	 * elsewhere keeps its reference until the next show replaces it.
	 */
	public static void hideAutoLogin() {
		if (autoLoginDig != null && autoLoginDig.isShowing()) {
			autoLoginDig.dismiss();
			autoLoginDig = null;
		}
	}

	/**
	 * 绑定账号
	 */
	@Override
	public void bindAccount(final Activity activity, NPBindAccountListener listener) {
		// The listener is stored first, so every outcome below, including the early failures,
		// reports through invokeBindListener.
		bindAccountListener = listener;

		// Binding is allowed only for login types 5, 7, 8 and 9; any other type fails at once with
		// "bind_failure".
		if (UserInfo.getLoginType() == 5 || UserInfo.getLoginType() == 7
		|| UserInfo.getLoginType() == 8 || UserInfo.getLoginType() == 9) {
			boolean hasWelsalixLoginType = false;
			// The config must offer type 1 or 3 as a bind target, or the request fails before any
			// network call.
			for (LoginType loginType : LoginInfo.mListLoginTypes){
				if(loginType.getType() == 1 || loginType.getType() == 3){
					hasWelsalixLoginType = true;
					break;
				}
			}
			if(!hasWelsalixLoginType){
				invokeBindListener(false, "bind_failure");
			} else {
				// Asks the server, by session id, whether the account already has a linked
				// account. The reader must read in this order: u8 result code, ULEB128-length
				// UTF-8 message, then u16 flag.
				HasWelsalixAccountReqChunk reqChunk = new HasWelsalixAccountReqChunk(UserInfo.getSessionId());
				new ComReq().request(mApplictionContext, 1, false, reqChunk,
						NPSdkProtocol.HAS_WELSALIX_ACCOUNT_REQ, NPSdkProtocol.HAS_WELSALIX_ACCOUNT_RESP, new IHttpListener() {

					@Override
					public void response(boolean result, IPR r, String notes) {
						LogHelper.log("result++++++++" + result);
						if (result) {
							int result_code = r.readU8();
							String msg = r.readUTF8AsStringWithULEB128Length();
							LogHelper.log("result++++++++" + result + " Msg++++++++" + msg);
							if (result_code == 0) {
								// OK
								int has_welsalix = r.readU16();
								// 0 means nothing is linked yet, so the bind page opens in
								// first-bind mode (isChangeBind 0).
								if (has_welsalix == 0) {
									// OK
									jumpBindAccount(activity, 0);
								} else {
									// not OK
									invokeBindListener(false, "has_bind");
								}
							} else {
								// ERROR
								invokeBindListener(false, "bind_failure");
							}
						}

						// Checked separately from result, so a network failure still produces a
						// failure callback.
						if (notes != null && notes.equals("networkerror")) {
							// network error
							invokeBindListener(false, "bind_failure");
						}
					}
				});
			}
		} else {
			invokeBindListener(false, "bind_failure");
		}
	}

	/**
	 * Picks the bind page template from the available phone (type 1) and email (type 3) options:
	 * both gives 2, email only gives 4, phone only gives 3, and neither reports failure without
	 * starting the activity. Example: types [1] with mType 3 counts both options, so the template
	 * is 2. It also sets the global IS_EMAIL_LOGIN flag to false.
	 */
	private void jumpBindAccount(Activity activity, int isChangeBind) {
		Intent intent = new Intent(activity, NeWebViewActivity.class);
		NPConst.IS_EMAIL_LOGIN = false;
		intent.putExtra("url", NPConst.BIND_URL);
		boolean isHavePhone = false;
		boolean isHaveEmail = false;
		int mRegion = LoginInfo.mRegion;

		for(LoginType loginType : LoginInfo.mListLoginTypes){
			if(loginType.getType() == 1){
				isHavePhone = true;
			}
			if(loginType.getType() == 3){
				isHaveEmail = true;
			}
		}
		// mType 0 counts as phone and mType 3 as email even when those types are absent from the
		// list.
		if(LoginInfo.mType == 0){
			isHavePhone = true;
		}else if(LoginInfo.mType == 3){
			isHaveEmail = true;
		}
		if (isHaveEmail){
			if (isHavePhone){
				intent.putExtra("template", 2);
			}else {
				intent.putExtra("template", 4);
			}
		}else{
			if (isHavePhone){
				intent.putExtra("template", 3);
			}else{
				invokeBindListener(false, "bind_failure");
				return;
			}
		}

		intent.putExtra("bind", 1);
		intent.putExtra("isChangeBind", isChangeBind);
		intent.putExtra("hasBindCallback", true);
		activity.startActivity(intent);
	}


	/**
	 * 登出当前用户
	 */
	@Override
	public void logout(Activity activity) {
		// Logging out when not logged in only shows a toast; otherwise the LogoutProtocol
		// constructor starts the logout, and the receiver is removed, so the next login registers
		// it again.
		if (!IUtils.getLoginFlag()) {
			Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_user_notlogin"), Toast.LENGTH_SHORT).show();
		} else {
			new LogoutProtocol(activity, null);
			if (brTag) {
				brTag = false;
				if (broadcastReceiver != null) {
					mApplictionContext.unregisterReceiver(broadcastReceiver);
				}
			}
		}
	}

	/**
	 * 用户中心处理,方便回调处理
	 */
	@Override
	public void enterUserPlatform(Activity activity) {
	}

	/**
	 * 隐藏显示用浮层
	 */
	@Override
	public void hideFloatView(Activity activity) {
		// Hides only when the config enables the float view (mFloatView 0) and the service is
		// bound.
		if ( mFloatViewService != null && LoginInfo.mFloatView == 0) {
			mFloatViewService.hideFloat();
		}
	}

	/**
	 * 退出NPSDK
	 */
	@Override
	public void exit(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
		hideFloatView(activity);
	}

	@Override
	public void onResume(Activity activity) {
		// isFloatOpen always returns false here, so the float view is shown on every resume while
		// logged in.
		LogHelper.log("NPUserCenter+++++++" + instance().isLogined());
		LogHelper.log("isFloatOpen+++++++" + !NPUserCenter.instance().isFloatOpen());
		if (instance().isLogined() && !NPUserCenter.instance().isFloatOpen()) {
			NPUserCenter.instance().showFloatView(activity, 0);
		}
	}

	@Override
	public void onStart(Activity activity) {
		// Re-queries billing purchases on each start while logged in.
		if (NPUserCenter.instance().isLogined()) {
			MyBillingImpl.getInstance().queryPurchases();
		}
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
		// Teardown: hide the float, clear the login flag, unbind the service if bind succeeded,
		// and unregister the receiver if registered; later float and receiver calls then do
		// nothing until init and login run again.
		hideFloatView(activity);
		IUtils.setLoginFlag(false);
		if(LoginInfo.mFloatView == 0 && isConnected){
			activity.unbindService(mServiceConnection);
			isConnected = false;
		}
		if (brTag) {
			brTag = false;
			if (broadcastReceiver != null) {
				mApplictionContext.unregisterReceiver(broadcastReceiver);
			}
		}

	}

	/**
	 * 实名注册
	 */
	@Override
	public void realNameRegister(Activity activity, String name, String mobileNum, String IDNum,
								 final NPRealNameRegListener listener) {
		// Registration is refused when logged out or when UserInfo already records a successful
		// real-name check.
		if (!IUtils.getLoginFlag()) {
			Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_user_notlogin"), Toast.LENGTH_SHORT).show();
		} else if (UserInfo.getVerified() == UserInfo.REAL_NAME_SUCCESS) {
			Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_have_realname"), Toast.LENGTH_SHORT).show();
		} else {
			new RealNameRegProtocol(activity, name, mobileNum, IDNum, listener);
		}

	}

	/**
	 * 防沉迷查询
	 */
	@Override
	public void antiAddictionQuery(Activity activity, NPInfoListener listener) {
		// No login check here; the query is handed straight to AntiAddictionQuery.
		new AntiAddictionQuery(activity, listener);
	}

	/**
	 * 是否已经登录
	 */
	@Override
	public boolean isLogined() {
		// Reflects the shared IUtils flag, which onDestroy and a failed custom login clear.
		return IUtils.getLoginFlag();
	}

	/* 此p2接口不做任何处理
	 */
	@Override
	public void extendFunction(Activity activity, Map<String, String> info) {

	}

	/**
	 * 切换帐号(A-->B)
	 */
	@Override
	public void switchAccount(Activity activity) {
		if (!IUtils.getLoginFlag()) {
			Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_user_notlogin"),
					Toast.LENGTH_SHORT).show();
		} else {
			// Same pattern as logout: the protocol object starts the switch, then the receiver is
			// removed until the next login.
			new SwitchAccountProtocol(activity, null);
			if (brTag) {
				brTag = false;
				if (broadcastReceiver != null) {
					mApplictionContext.unregisterReceiver(broadcastReceiver);
				}
			}
		}
	}

	@Override
	public void showFloatView(Activity activity, int arg1) {
		LogHelper.log("showFloatView++++++" + NPConst.IS_PERMISSION);
		LogHelper.log("showFloatView+ggg+++++" + checkPermission(activity));
		// Runs when overlay permission holds now or was cached in IS_PERMISSION, and the config
		// enables the float; IS_SHOW_FLOAT is a further gate. arg1 is not read.
		if ((checkPermission(activity) || NPConst.IS_PERMISSION) && LoginInfo.mFloatView == 0) {
			if(NPConst.IS_SHOW_FLOAT){
				if(!NPConst.IS_PERMISSION){
					// Caches the permission only while the cache is false; once true it stays
					// true, and later calls skip the check.
					NPConst.IS_PERMISSION = checkPermission(activity);
				}
				LogHelper.log("showFloatView++++++1");
				if (mFloatViewService != null) {
					LogHelper.log("showFloatView++++++2");
					mFloatViewService.showFloat();
				}
			}

		}
	}


	/**
	 * 上传角色信息联运用
	 */
	@Override
	public void submitRoleInfo(Activity activity,
							   NPRoleInfo info, NPSubmitRoleListener callback) {
		new SummitRoleInfoProtocol(activity, info, callback);
	}

	@Override
	public void showUserCenter(Activity activity) {
		if (isLogined()) {
			// Picks the landscape or portrait profile screen from the current orientation;
			// NEW_TASK is set because it starts from the application context.
			Intent intentProfile = new Intent(activity, ToolUtils.isLandScreen(activity) ? NeProfileActivity.class
					: NeProfilePortActivity.class);
			intentProfile.putExtra("user_name", UserInfo.getUserName());
			intentProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.getApplicationContext().startActivity(intentProfile);
		}else {
			Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_user_notlogin"), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Below API 23 this returns true. From API 23 it calls Settings.canDrawOverlays(Context)
	 * through reflection; the class object passed as the receiver is ignored because the method is
	 * static. It returns the boxed result.
	 */
	public boolean checkPermission(Activity activity){
		boolean alllow = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			ClassLoader classLoader = activity.getClassLoader();
			Object canDraw = null;
			try {
				Class<?> aClass = classLoader.loadClass("android.provider.Settings");
				Method m = aClass.getDeclaredMethod("canDrawOverlays", Context.class);
				canDraw = m.invoke(aClass,activity);

			} catch ( ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			alllow = (Boolean)canDraw;
		}

		return alllow;
	}


	public NPLoginListener getLoginListener() {
		return yjLoginListener;
	}

	/* 有 token 表示用户可以免登陆 */
	@Override
	public boolean hasCustomLoginToken(Activity activity) {

		// True only when the saved login type is -2 (the value saveCustomLoginInfo writes), the
		// saved login flag is set and the saved token is non-empty.
		boolean isCustomLogin = false;
		if (AccountUtil.getLoginType(activity) == -2)
			isCustomLogin = true;

		boolean lastLogined = AccountUtil.getLoginFlag(activity);
		String token = AccountUtil.getLoginToken(activity);

		if (isCustomLogin && lastLogined && token != null
				&& !token.equals("")) {
			return true;
		} else
			return false;
	}

	/*
	 *saveCustomLoginInfo（）接口用于结合hasCustomLoginToken（）接口
	 *使用；若返回false，则调用saveCustomLoginInfo()，其中参数loginInfo表示
	 *sdk 登录所需的用户信息。
	 */
	@Override
	public void saveCustomLoginInfo(String loginInfo, NPLoginListener loginListener) {
		// Fills UserInfo from the supplied JSON and marks the login type -2, then hands off to
		// onCustomLoginSuccess. Invalid JSON instead clears the login flag, records the account as
		// not logged in and reports loginFail.
		boolean fail = false;
		yjLoginListener = loginListener;
		try {
            JSONObject json = new JSONObject(loginInfo);
			if (json == null) {
			    fail = false;
			}
			else {
                try {
                    // The opt getters return "", 0 or 0L for missing keys, so absent fields become
                    // empty or zero values instead of causing failures.
                    UserInfo.setCountry(json.optString("country"));
                    UserInfo.setMaskAccount(json.optString("maskAccount"));
                } catch (Exception e) {
                }
                UserInfo.setHasPswd(json.optInt("hasPswd"));
                UserInfo.setVerified(json.optInt("realAuth"));
                UserInfo.setTicket("");
                UserInfo.setAvatarUrl(json.optString("avatarUrl"));
                UserInfo.setUserTag(json.optString("userTag"));
                UserInfo.setUserName(json.optString("nickName"));
                UserInfo.setSessionId(json.optString("sessionId"));
                UserInfo.setExpireAt(json.optLong("expireAt"));
                UserInfo.setUserId(json.optLong("userId"));
                UserInfo.setAccount(json.optString("account"));
                UserInfo.setAdult(json.optInt("isAdult"));
                // -2 is the marker that hasCustomLoginToken checks on the saved login type.
                UserInfo.setLoginType(-2);
			}
            
        } catch (JSONException e) {
        	e.printStackTrace();
        	fail = true;
			IUtils.setLoginFlag(false);
			AccountUtil.recordAccount(mApplictionContext, false);
			yjLoginListener.loginFail("Json parsing error");
        }

		if (!fail)
			WelsalixLoginUtils.getInstance().onCustomLoginSuccess(mApplictionContext);

	}

	@Override
	public boolean isFloatOpen() {
		// Constant false, so onResume's float check depends only on login state.
		return false;
	}

	/**
	 * Connects the billing client on the stored init Activity if it is not connected and queries
	 * purchases once setup returns OK while logged in; when already connected it queries directly
	 * if logged in.
	 */
	public void initGooglePay() {
		if (!MyBillingImpl.getInstance().isServiceConnected()) {
			MyBillingImpl.getInstance().initialize((Activity) mApplictionContext, new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && IUtils.getLoginFlag()) {
						MyBillingImpl.getInstance().queryPurchases();
					}
				}

				@Override
				public void onBillingServiceDisconnected() {

				}
			});


		} else {
			if (IUtils.getLoginFlag()) {
				MyBillingImpl.getInstance().queryPurchases();
			}

		}

	}

}
