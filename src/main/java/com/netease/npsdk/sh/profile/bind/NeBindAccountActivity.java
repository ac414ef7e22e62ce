/*
 * Shows which third-party accounts are bound to the current session and lets the user bind
 * Facebook, Google or WeiXinLogin accounts. onCreate builds the Google sign-in client, registers
 * the Facebook callback and a broadcast receiver, and then loads the bound list through ComReq
 * into a BindAccountAdapter. A bind starts at jumpThirdParty with a type code (8, 9 or 7). Each
 * login flow ends by posting a credential to "/user/bindArchive" with the matching channel number,
 * and on status 200 the adapter marks that type as bound. All three flows share mAdapter and the
 * two toast strings, so the list has to be loaded before a bind result arrives.
 */
package com.netease.npsdk.sh.profile.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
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
import com.netease.npsdk.pay.google.GoogleConfigs;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.chunk.GetBindAccountReqChunk;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeBindAccountActivity extends BaseActivity {
	ImageView imBack;
	private GridView mListView;
	BindAccountAdapter mAdapter;
	/**
	 * Request code used when starting the Google sign-in intent; onActivityResult routes on it.
	 */
	public static final int GOOGLE_SIGN_IN = 11;
	/**
	 * When a result comes back with this code and a true "bindSuccess" extra, the merged 101 entry
	 * is marked bound.
	 */
	public static final int BIND_ACCOUNT_RESULT = 12;
	private GoogleSignInClient mGoogleSignInClient;
	private RelativeLayout mTimeoutLayout;
	private GoogleSignInOptions gso;
	/**
	 * Dispatcher for Facebook results. onActivityResult forwards every request code except the two
	 * above to it, which is how LoginManager results reach the callback registered in
	 * initFacebook.
	 */
	private CallbackManager callbackManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen(true);
		// Layout and strings are looked up by name at runtime through ResourceUtils, not through
		// generated R constants.
		setContentView(ResourceUtils.getLayoutId(this,"ne_sh_bind_account_activity"));		
		bindSuccessMsg = ResourceUtils.getString(this, "ne_sh_account_binding_succeeded");
		bindFailedMsg = ResourceUtils.getString(this, "ne_sh_account_binding_failed");
		// Requesting an ID token for GoogleConfigs.CLIENT_ID is what lets handleSignInResult read
		// account.getIdToken(); the same client ID is then sent to the server alongside that
		// token.
		gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(GoogleConfigs.CLIENT_ID)
				.requestEmail()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
		initFacebook();
		initView();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(IUtils.transName("WX_BIND_SUCCESS"));
		myIntentFilter.addAction(IUtils.transName("WX_BIND_FAILED"));
		// From API 33 the flagged overload is used, and RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts sent from within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, myIntentFilter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Releases the receiver registered in onCreate.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
	}
	private void initFacebook() {
	    callbackManager = CallbackManager.Factory.create();
		// Registered once per activity instance. Results only reach it because onActivityResult
		// forwards unmatched request codes to callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager,
                  new FacebookCallback<LoginResult>() {
                      @Override
                      public void onSuccess(LoginResult loginResult) {
                  		LogHelper.log("A+++++++++"+loginResult.toString());
                  		AccessToken accessToken = loginResult.getAccessToken();
                  		try {
                  			JSONObject object = new JSONObject();
							JSONObject fB = new JSONObject();
							fB.put("appId",accessToken.getApplicationId());
							fB.put("code",accessToken.getToken());
							// dynamicAuthCode carries the inner object as a JSON string, not as a
							// nested object. For example:
							// {"dynamicAuthCode":"{\"appId\":...,\"code\":...}","channel":8,"platform":2}.
							object.put("dynamicAuthCode", fB.toString());
							object.put("channel", 8);
							object.put("platform", 2);
							HttpUtils.acAgentHttpPostAsync("/user/bindArchive", object.toString(), new HttpCallback() {

								@Override
								public void onNetworkSuccess(String json) {
									try {
										JSONObject object = new JSONObject(json);
										int  suc = object.optInt("status");
										String msg = object.optString("message");
										// Only status 200 counts as success. optInt returns 0 when
										// "status" is missing, so such replies take the failure
										// branch, which shows the server message or bindFailedMsg
										// when the message is empty.
										if(suc == 200){
											Toast.makeText(NeBindAccountActivity.this, bindSuccessMsg, Toast.LENGTH_SHORT).show();
											// The channel number doubles as the adapter's type
											// key, so 8 marks the Facebook row as bound (status
											// 1).
											mAdapter.updateStatus(8, 1);
										}else{
											msg = TextUtils.isEmpty(msg) ? bindFailedMsg : msg;
											Toast.makeText(NeBindAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										// A malformed response body is only printed; the user gets
										// no toast.
										e.printStackTrace();
									}
								
								}

								@Override
								public void onNetworkFailure(String errMsg) {
									Toast.makeText(NeBindAccountActivity.this, bindFailedMsg, Toast.LENGTH_SHORT).show();
								}

							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
                      }

                      @Override
                      public void onCancel() {
                  		// The user closed the Facebook dialog; nothing is sent to the server.
                  		Toast.makeText(NeBindAccountActivity.this, ResourceUtils.getString(NeBindAccountActivity.this, "toastmsg_facebook_login_cancle"), Toast.LENGTH_SHORT).show();
                      }

                      @Override
                      public void onError(FacebookException exception) {
                  		exception.printStackTrace();
                  		Toast.makeText(NeBindAccountActivity.this, ResourceUtils.getString(NeBindAccountActivity.this, "toastmsg_facebook_login_error"), Toast.LENGTH_SHORT).show();
                      }
                  });
	}
	private void initView() {
		imBack = findViewById(ResourceUtils.getResourceId(this, "back"));
		
		mTimeoutLayout = findViewById(ResourceUtils.getResourceId(this,"time_out_layout"));
		mTimeoutLayout.setOnClickListener(this);
		imBack.setOnClickListener(this);
		
		mListView = findViewById(ResourceUtils.getResourceId(this,"bind_list"));
		// Two columns in landscape, one in portrait.
		mListView.setNumColumns(NPUserCenter.instance().isLandScreen()? 2 : 1);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Initial load. Tapping the timeout layout repeats this same request.
		getBindAccountList();
	}

	@Override
	public void onNoDoubleClick(View v) {
		int id = v.getId();
		if (ResourceUtils.getResourceId(this, "back") == id) {
			finish();
		}else if(ResourceUtils.getResourceId(this, "time_out_layout") == id){
			getBindAccountList();
		}
	}

	private void getBindAccountList() {

		GetBindAccountReqChunk reqChunk = new GetBindAccountReqChunk(
				UserInfo.getSessionId());

		ComReq cq = new ComReq();
		// A new dialog is created for each request and kept final so the callback can dismiss it.
		final LoadingDialog mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.show();
		// The reply is read in this fixed order: a u8 result, a ULEB128-length UTF-8 message, then
		// (only when the result is 0) a u16 count followed by that many pairs of u32 type and u32
		// status. Reordering the reads would misalign every field after them.
		cq.request(this, 1, false, reqChunk, NPSdkProtocol.GET_BOUND_ACCOUNT_REQ,
				NPSdkProtocol.GET_BOUND_ACCOUNT_RESP, new IHttpListener() {

					@Override
					public void response(boolean done, IPR reader, String errMsg) {
						LogHelper.log("result++++++++"+done);
						// When the activity is no longer active, the reply is dropped without
						// touching any views.
						if (isActive()) {
							mLoadingDialog.dismiss();
							// The retry layout is hidden on any reply and shown again only for a
							// "networkerror" failure.
							mTimeoutLayout.setVisibility(View.GONE);
							if (done) {
								int result = reader.readU8();
								String Msg = reader.readUTF8AsStringWithULEB128Length();
								LogHelper.log("result++++++++"+done+" Msg++++++++"+Msg);
								if(result == 0){
									int boundStatusSize = reader.readU16();
									LogHelper.log("boundStatus size++++++++"+boundStatusSize);
									List<BindAccountBean> boundList = new ArrayList<BindAccountBean>();
									for (int i = 0; i < boundStatusSize; i++) {
										BindAccountBean bean = new BindAccountBean();
										bean.setType(reader.readU32());
										bean.setStatus(reader.readU32());
										boundList.add(bean);
										LogHelper.log("type:"+bean.getType()+" status:"+bean.getStatus());
									}
									boolean isWelsalix = false;
									BindAccountBean welsalixBean = null;
									int welsalixStatus = 0;
									ArrayList<BindAccountBean> newList = new ArrayList<BindAccountBean>();
									// types 1 and 3 are merged into a single entry of type 101
									for (BindAccountBean bean : boundList) {
										if(bean.getType() == 3 || bean.getType() == 1){
											isWelsalix =  true;
											// The merged status comes from the first non-zero
											// status among types 1 and 3, in server order.
											// Example: [(1,0),(3,1),(8,1)] gives welsalixStatus 0
											// after type 1 and then 1 after type 3, so the result
											// is (101,1) followed by (8,1).
											if(welsalixStatus == 0) {
												welsalixStatus = (int) bean.getStatus();
											}
										}else {
											newList.add(bean);
										}
									}
									if(isWelsalix){
										welsalixBean = new BindAccountBean(101,welsalixStatus);
										// The merged entry is left out when the current login type
										// is 1, 2 or 3. Other entries are still shown.
										if(UserInfo.getLoginType() != 1 && 
												UserInfo.getLoginType() != 2&&
												UserInfo.getLoginType() != 3
												){
											// Index 0 places the merged entry first in the grid.
											newList.add(0, welsalixBean);
										}
									}
									// The adapter is replaced only when the server returned at
									// least one entry; an empty list leaves the grid as it was.
									if(boundList.size() > 0){
										mAdapter = new BindAccountAdapter(NeBindAccountActivity.this, newList);
										mListView.setAdapter(mAdapter);
									}
								}
							}else{
								// Only "networkerror" offers the retry layout. Other failures
								// change nothing on screen.
								if(errMsg!=null && errMsg.equals("networkerror")){
									mTimeoutLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
	}

	/**
	 * Type codes are the same numbers sent as "channel" in the bind requests. Any other type does
	 * nothing.
	 */
	protected void jumpThirdParty(int type) {
		if(type == 8){
			onFacebookLogin();
		}else if(type == 9){
			onGoogleLogin();
		}else if(type == 7){
			// The result of this flow arrives through mReceiver as a broadcast, not through
			// onActivityResult.
			new WeiXinLogin().onLogin(NeBindAccountActivity.this,"welsalix_sdk_bind");
		}
	}

	public void onFacebookLogin() {
		// Logging out an existing token first makes the user go through a new Facebook login
		// instead of reusing the current session.
		if (AccessToken.getCurrentAccessToken() != null) {
			LoginManager.getInstance().logOut();
		}
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));

	}
	
	public void onGoogleLogin() {
		// Only SUCCESS continues to sign-in. Every other availability code ends in a toast with no
		// sign-in attempt.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		LogHelper.log("google+++++"+status);
		ConnectionResult Result = new ConnectionResult(status);
		LogHelper.log("status++++++"+Result.getErrorMessage());
		switch (status) {
				
		case ConnectionResult.SUCCESS:
			// Signing out first makes Google show the account picker instead of reusing the last
			// account. The intent starts in onComplete, so it launches whether or not the sign-out
			// succeeded.
			mGoogleSignInClient.signOut()
			.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					Intent signInIntent = mGoogleSignInClient.getSignInIntent();
					startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
				}
			});
			break;
		case ConnectionResult.SERVICE_MISSING:
			Toast.makeText(this, "SERVICE_MISSING", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			Toast.makeText(this, ResourceUtils.getString(this, "toastmsg_google_play_service_update"), Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SERVICE_DISABLED:
			Toast.makeText(this, "SERVICE_DISABLED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SIGN_IN_REQUIRED:
			Toast.makeText(this, "SIGN_IN_REQUIRED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.INVALID_ACCOUNT:
			Toast.makeText(this, "INVALID_ACCOUNT", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.RESOLUTION_REQUIRED:
			Toast.makeText(this, "RESOLUTION_REQUIRED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.NETWORK_ERROR:
			Toast.makeText(this, "NETWORK_ERROR", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.INTERNAL_ERROR:
			Toast.makeText(this, "INTERNAL_ERROR", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SERVICE_INVALID:
			Toast.makeText(this, "SERVICE_INVALID", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.DEVELOPER_ERROR:
			Toast.makeText(this, "DEVELOPER_ERROR", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.LICENSE_CHECK_FAILED:
			Toast.makeText(this, "LICENSE_CHECK_FAILED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.CANCELED:
			Toast.makeText(this, "CANCELED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.TIMEOUT:
			Toast.makeText(this, "TIMEOUT", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.INTERRUPTED:
			Toast.makeText(this, "INTERRUPTED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.API_UNAVAILABLE:
			Toast.makeText(this, "API_UNAVAILABLE", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SIGN_IN_FAILED:
			Toast.makeText(this, "SIGN_IN_FAILED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SERVICE_UPDATING:
			Toast.makeText(this, "SERVICE_UPDATING", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SERVICE_MISSING_PERMISSION:
			Toast.makeText(this, "SERVICE_MISSING_PERMISSION", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.RESTRICTED_PROFILE:
			Toast.makeText(this, "RESTRICTED_PROFILE", Toast.LENGTH_SHORT).show();
			break;
		default:
			Result.getErrorMessage();
			break;
		}
        
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.log("RC_SIGN_IN+++++++"+requestCode);
		// A Google result counts as a sign-in only if the intent carries a "googleSignInAccount"
		// extra; without it, a cancel toast is shown.
		if(requestCode == GOOGLE_SIGN_IN) {
			LogHelper.log("data+++++++"+data.getParcelableExtra("googleSignInStatus"));
			LogHelper.log("account+++++++"+data.getParcelableExtra("googleSignInAccount"));
			if(data.getParcelableExtra("googleSignInAccount") != null){
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleSignInResult(task);
			}else{
				Toast.makeText(this, ResourceUtils.getString(this, "toastmsg_google_login_cancle"), Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == BIND_ACCOUNT_RESULT){
			if(data != null){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					boolean bindSuccess = bundle.getBoolean("bindSuccess", false);
					if(bindSuccess){
						mAdapter.updateStatus(101,1);
					}
				}
			}
		}else {
			// Any other request code is assumed to belong to the Facebook login and is passed to
			// callbackManager.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

		try {
			// getResult throws ApiException when sign-in failed. That exception is only printed,
			// so the user sees no message.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			LogHelper.log("getId++++"+account.getId());
			LogHelper.log("getDisplayName++++"+account.getDisplayName());
			LogHelper.log("getEmail++++"+account.getEmail());
			LogHelper.log("account++++"+account.getAccount());
			LogHelper.log("getGrantedScopes++++"+account.getGrantedScopes());
			LogHelper.log("getPhotoUrl++++"+account.getPhotoUrl());
			LogHelper.log("getRequestedScopes++++"+account.getRequestedScopes());
			try {
				JSONObject object = new JSONObject();
				JSONObject gOAuth = new JSONObject();
				gOAuth.put("clientId",GoogleConfigs.CLIENT_ID);
				gOAuth.put("idToken",account.getIdToken());
				// Same request shape as the Facebook bind, but the inner object holds clientId and
				// idToken, and the channel is 9.
				object.put("dynamicAuthCode", gOAuth.toString());
				object.put("channel", 9);
				object.put("platform", 2);
				HttpUtils.acAgentHttpPostAsync("/user/bindArchive", object.toString(), new HttpCallback() {
				
					@Override
					public void onNetworkSuccess(String json) {
						try {
							JSONObject object = new JSONObject(json);
							int  suc = object.optInt("status");
							String msg = object.optString("message");
							if(suc == 200){
								Toast.makeText(NeBindAccountActivity.this, bindSuccessMsg, Toast.LENGTH_SHORT).show();
								// Marks the Google row (type 9) as bound after the server accepts
								// the request.
								mAdapter.updateStatus(9, 1);
							}else{
								msg = TextUtils.isEmpty(msg) ? bindFailedMsg : msg;
								Toast.makeText(NeBindAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}

					@Override
					public void onNetworkFailure(String errMsg) {						Toast.makeText(NeBindAccountActivity.this, bindFailedMsg, Toast.LENGTH_SHORT).show();
					}
				
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives the WeiXinLogin outcome. The action names go through IUtils.transName here and at
	 * registration, so both sides compare the same strings.
	 */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(action.equals(IUtils.transName("WX_BIND_SUCCESS"))){
				LogHelper.log("WX_BIND_SUCCESS+++++++++");
				// The "credential" extra is sent as dynamicAuthCode as-is, a plain string rather
				// than a serialized object, with channel 7.
				String code = intent.getStringExtra("credential");
				try {
					JSONObject object = new JSONObject();
					object.put("dynamicAuthCode", code);
					object.put("channel", 7);
					object.put("platform", 2);
					HttpUtils.acAgentHttpPostAsync("/user/bindArchive", object.toString(), new HttpCallback() {

						@Override
						public void onNetworkSuccess(String json) {
							try {
								JSONObject object = new JSONObject(json);
								int  suc = object.optInt("status");
								String msg = object.optString("message");
								if(suc == 200){
									Toast.makeText(NeBindAccountActivity.this, bindSuccessMsg, Toast.LENGTH_SHORT).show();
									// Marks the type 7 row as bound after the server accepts the
									// request.
									mAdapter.updateStatus(7, 1);
								}else{
									msg = TextUtils.isEmpty(msg) ? bindFailedMsg : msg;
									Toast.makeText(NeBindAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}

						@Override
						public void onNetworkFailure(String errMsg) {
							Toast.makeText(NeBindAccountActivity.this, bindFailedMsg, Toast.LENGTH_SHORT).show();
						}
						
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(action.equals(IUtils.transName("WX_BIND_FAILED"))){
				// A failed WeiXinLogin broadcast only shows the generic failure toast; no request
				// is made.
				Toast.makeText(NeBindAccountActivity.this, bindFailedMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Set in onCreate before any login flow can start, and shared by all three bind callbacks.
	 */
	private String bindSuccessMsg;
	private String bindFailedMsg;
}
