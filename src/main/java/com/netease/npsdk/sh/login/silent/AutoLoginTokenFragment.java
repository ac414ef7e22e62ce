/*
 * Silently logs the user in again with the stored user id and session. Once the view exists,
 * autoLogin sends an auto-login request, parses the login response and copies its fields into
 * UserInfo. It turns the outcome into one of three message codes and passes it to mHandler through
 * sendMessage. On success the handler records the account, runs the privacy and region checks and
 * finishes the login; on failure it shows a toast and picks a fallback login from
 * UserInfo.getLoginType(). mContext is set in onViewCreated and cleared in onDestroyView, so the
 * handler and the receiver depend on it between those two calls.
 */
package com.netease.npsdk.sh.login.silent;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.UserLoginCommon;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.FailedCallback;
import com.netease.npsdk.sh.tool.SpUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.statistics.stub.StatisticsImpl;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.AcessInfo;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.WelsalixLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.net.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginTokenFragment extends BaseFragment {

	Activity mContext;

	/**
	 * The type-7 branch of the error handler passes no FailedCallback, so within this class this
	 * receiver is the only code that opens SelectLoginFragment after that silent login fails.
	 */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action name goes through IUtils.transName both here and when the filter is
			// built, so both places must use the same raw name.
			if (action.equals(IUtils.transName("WX_SILENT_LOGIN_FAILED"))) {
				FragmentManager fm = mContext.getFragmentManager();
				SelectLoginFragment fragment = new SelectLoginFragment();
				fragment.showAllowingStateLoss(fm,
						SelectLoginFragment.class.getSimpleName());
			}
		}
	};

	@Override
	public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_auto_login"), container);
		IntentFilter filter = new IntentFilter();
		filter.addAction(IUtils.transName("WX_SILENT_LOGIN_FAILED"));
		// The receiver is registered on the activity here and unregistered in onDestroy, so each
		// fragment instance registers it once.
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mContext must be set before autoLogin runs, because the request, the receiver and every
		// handler branch use it.
		mContext = getActivity();
		autoLogin();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext = null;
	}

	/**
	 * The request body is the user id as an unsigned 64-bit value, then the session as UTF-8 bytes
	 * preceded by their ULEB128 length. For example, a 200-byte session gets the two length bytes
	 * 0xC8 0x01.
	 */
	public void autoLogin() {
		long userid = UserInfo.getUserId();
		String session = UserInfo.getSessionId();
		// 做请求
		IPW writer = new IPW();
		writer.writeU64(userid);
		writer.writeUTF8WithULEB128Length(session);

		new ComReq().request(mContext, 1, true, writer, NPSdkProtocol.AUTO_LOGIN_REQ,
				NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
					@Override
					public void response(boolean result, IPR resp, String notes) {
						// errMsg starts as the generic failure text, then the server message
						// replaces it, then a localized string replaces that for known codes. A
						// result code not listed below therefore shows the server's own text.
						String errMsg = ResourceUtils.getString(
								getActivity(),
								"toastmsg_login_fail");
						if (result) {
							LoginRespChunk loginRespChunk = null;
							// Only a LOGIN_RESP parser is registered, so that is the only chunk
							// looked up in the parsed data.
							ProtocolParser parser = new ProtocolParser();
							LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
							parser.addChunkParser(NPSdkProtocol.LOGIN_RESP,
									loginRespChunkParser);
							ProtocolData protocolData;
							try {
								protocolData = parser.parse(resp.byteArray());
								loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
								// ComReq answers only with the chunk present; a chunk that fails
								// to parse sends NETWORK_ERROR, as a failed request does.
								if (loginRespChunk != null) {
									errMsg = loginRespChunk.msg;
									LogHelper.log("autoLogin #result="
											+ loginRespChunk.toString());
									// A result of 0 means success. Every field is copied into
									// UserInfo before LOGIN_SUCCESS is sent, because the handler
									// reads the user id, name, session and country back from
									// there.
									if (loginRespChunk.result == 0) {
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

										// For type 5, the new user id and session are stored. The
										// type-5 error branch below logs in again with the value
										// from AccountUtil.getGuestPwd.
										if (UserInfo.getLoginType() == 5) {// Guest User
											// record account and pwd to local
											AccountUtil.recordGuestAccount(mContext,
													String.valueOf(UserInfo.getUserId()), UserInfo.getSessionId());
										}

										sendMessage(LOGIN_SUCCESS, ResourceUtils.getString(
												getActivity(),
												"toastmsg_user_logined"));
									} else {
										errMsg = loginRespChunk.msg;
										switch (loginRespChunk.result) {
											case NPConst.COMMON_ERROR_CODE_MISSING_PARAMS:
												errMsg = ResourceUtils.getString(
														getActivity(),
														"errormsg_missing_params");
												break;
											case NPConst.COMMON_ERROR_CODE_INVALID_PARAMS:
												errMsg = ResourceUtils.getString(
														getActivity(),
														"errormsg_invalid_params");
												break;
											case NPConst.USER_LOGIN_SESSION_EXPIRE:
												errMsg = ResourceUtils.getString(
														getActivity(),
														"errormsg_session_expire");
												break;
											case NPConst.USER_LOGIN_ACCOUNT_FREEZE:
												errMsg = ResourceUtils.getString(
														getActivity(),
														"errormsg_account_freeze");
												break;
											case NPConst.URS_TOKEN_VALIDATION_FAILED:
												errMsg = ResourceUtils.getString(
														getActivity(),
														"errormsg_validation_failed");
												break;
											case NPConst.URER_BIND_ACCOUNT_INEXISTENT:
												errMsg = ResourceUtils.getString(
														getActivity(),
														"errormsg_account_inexistent");
												break;
											case NPConst.URER_BIND_ACCOUNT_LOGINED:
												errMsg = ResourceUtils.getString(
														getActivity(),
														"errormsg_account_logined");
												break;
											case NPConst.URER_BIND_ACCOUNT_BINDED:
												errMsg = ResourceUtils.getString(
														getActivity(),
														"errormsg_account_binded");
												break;
											case NPConst.USER_LOGIN_SYSTEM_ERROR:
												errMsg = ResourceUtils.getString(
														getActivity(),
														"errormsg_system_error");
												break;
										}
										sendMessage(LOGIN_ERROR, errMsg);
									}
								}
							} catch (ProtocolException e) {
								e.printStackTrace();
								// A parse failure is thrown before errMsg is reassigned, so this
								// toast always shows the generic toastmsg_login_fail text.
								sendMessage(NETWORK_ERROR, errMsg);
							}
						} else {
							// Both outcomes use NETWORK_ERROR, which only shows a toast. A failure
							// tagged "networkerror" shows network text; any other failure shows
							// the generic login-failure text.
							if (notes != null && notes.equals("networkerror")) {
								sendMessage(
										NETWORK_ERROR,
										ResourceUtils.getString(
												getActivity(),
												"toastmsg_network_error"));
							} else {
								sendMessage(NETWORK_ERROR, errMsg);
							}
						}
					}
				});

	}

	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(getActivity(), name);
	}

	/**
	 * These codes are read only by mHandler.
	 */
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_ERROR = 2;
	private static final int NETWORK_ERROR = 3;

	/**
	 * handleMessage is called directly instead of being posted, so the handling runs at once on
	 * whatever thread delivers the response.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.handleMessage(msg);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every caller passes a String in obj; String.valueOf gives the text that both error
			// branches show.
			String errMsg = String.valueOf(msg.obj);

			switch (msg.what) {
				case LOGIN_SUCCESS:
					// On success, info is uploaded and a statistics login event with a {"userid":
					// id} body is sent. The account history and login info are then saved, and an
					// NPUserInfo is built from the updated UserInfo.
					ToolUtils.upLoadInfo(mContext);
					try {
						JSONObject logininfo = new JSONObject();
						logininfo.put("userid",UserInfo.getUserId());
						StatisticsImpl.instance.login(logininfo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					AccountUtil.updateHistoryAccount(mContext,
							NPUserCenter.instance().accountList);
					AccountUtil.recordAccount(mContext, true);
					AcessInfo.savaUserLoginInfo(mContext, false);
					HistoryAccountsInfo.setHistoryAccount(mContext);

					NPUserInfo userinfo = new NPUserInfo(
							UserInfo.getUserId(),
							UserInfo.getUserName(),
							UserInfo.getSessionId(),
							UserInfo.getExtend());
					// With privacyFlag 1, a missing country opens region selection. An EU country
					// whose collect-declare flag is still 0 opens the declaration. In both of
					// those cases doLoginSuccessResults is not called here; every other case
					// finishes the login directly.
					if (LoginInfo.privacyFlag == 1) {
						// 隐私协议开关
						if (TextUtils.isEmpty(UserInfo.getCountry())) {
							UserLoginCommon.showRegionSelect(mContext);
						} else {
							// 欧盟地区
							if (ToolUtils.isEuropeUnionCountry(UserInfo.getCountry())) {
								if (SpUtils.getCollectDeclareFlag(mContext) == 0) {
									UserLoginCommon.showCollectDeclare(mContext);
								} else {
									WelsalixLoginUtils.doLoginSuccessResults(mContext, userinfo);
								}
							} else {
								WelsalixLoginUtils.doLoginSuccessResults(mContext, userinfo);
							}
						}
					} else {
						WelsalixLoginUtils.doLoginSuccessResults(mContext, userinfo);
					}
					// The fragment is dismissed on every success branch, including when the region
					// or declaration screen was just opened.
					dismissAllowingStateLoss();
					break;
				case LOGIN_ERROR:
					// The toast shows the text passed in obj, or toastmsg_login_fail without one.
					if (TextUtils.isEmpty(errMsg)) {
						errMsg = ResourceUtils.getString(
								getActivity(), "toastmsg_login_fail");
					}
					Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
					// Login type -2 clears the token and login flags, dismisses the fragment and
					// reports "CustomerLoginTokenInvalid" to the login listener. It returns before
					// the shared cleanup below, so the saved account is not cleared.
					if (UserInfo.getLoginType() == -2) {
						AccountUtil.setLoginToken(mContext, "");
						AccountUtil.setLoginFlag(mContext, false);
						IUtils.setLoginFlag(false);
						dismissAllowingStateLoss();
						NPUserCenter.instance().getLoginListener().loginFail("CustomerLoginTokenInvalid");
						return;
					}
					FragmentManager fm = mContext.getFragmentManager();
					// Types 1 to 3 go straight to the selection screen. Types 5, 8 and 9 first
					// retry another way and open the selection screen only from their
					// FailedCallback. Type 7 starts a silent WeiXin login. Any other type gets
					// only the cleanup below.
					if (UserInfo.getLoginType() == 1
							|| UserInfo.getLoginType() == 2
							|| UserInfo.getLoginType() == 3) {
						SelectLoginFragment fragment = new SelectLoginFragment();
						fragment.showAllowingStateLoss(fm,
								SelectLoginFragment.class.getSimpleName());
					} else {
						if (UserInfo.getLoginType() == 5) {
							String session = AccountUtil.getGuestPwd(mContext);
							// Logs in again as a guest, with an empty account and the stored guest
							// value.
							WelsalixLoginUtils.getInstance().onLogin(mContext, "", session, 5, new FailedCallback() {
								@Override
								public void onFailed(String msg) {
									SelectLoginFragment fragment = new SelectLoginFragment();
									fragment.showAllowingStateLoss(fm,
											SelectLoginFragment.class.getSimpleName());
								}
							});
						} else if (UserInfo.getLoginType() == 8) {
							onFacebookLogin(new FailedCallback() {
								@Override
								public void onFailed(String msg) {
									SelectLoginFragment fragment = new SelectLoginFragment();
									fragment.showAllowingStateLoss(fm,
											SelectLoginFragment.class.getSimpleName());
								}
							});
						} else if (UserInfo.getLoginType() == 7) {
							WeiXinLogin wxLogin = new WeiXinLogin();
							wxLogin.onLogin(mContext, "welsalix_sdk_silent_login");
						} else if (UserInfo.getLoginType() == 9) {
							onGoogleLogin(true, new FailedCallback() {
								@Override
								public void onFailed(String msg) {
									SelectLoginFragment fragment = new SelectLoginFragment();
									fragment.showAllowingStateLoss(fm,
											SelectLoginFragment.class.getSimpleName());
								}
							});
						}
					}
					// This runs right after the fallback has been started, without waiting for the
					// retries. It clears the saved account, the token and both login flags.
					AccountUtil.setAccount(mContext, "");
					AccountUtil.setLoginToken(mContext, "");
					AccountUtil.setLoginFlag(mContext, false);
					IUtils.setLoginFlag(false);
					break;
				case NETWORK_ERROR:
					// A network error only shows a toast: nothing is cleared, no fallback starts
					// and the fragment stays shown.
					Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
					break;
			}
		}

	};
}
