/*
 * Shows the signed-in user's profile: avatar, name, ID tag, a login-type icon and a grid of
 * options that depends on how the user logged in. onCreate reads the name passed in the intent,
 * wires up the views and registers a receiver for the FinishProfile broadcast, which onDestroy
 * unregisters. Each onResume reloads user data from UserInfo and rebuilds the option grid through
 * setPageStatus, so changes made in child screens show on return. Grid items and buttons open the
 * account-manager web page or the bind, GDPR, account-switch, personal-info and agreement screens,
 * or log the user out through a broadcast.
 */
package com.netease.npsdk.sh.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.customview.NeCircleImageView;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginSettings;
import com.netease.npsdk.sh.login.gdpr.GdprManagerActivity;
import com.netease.npsdk.sh.profile.bind.NeBindAccountActivity;
import com.netease.npsdk.sh.profile.change.NeChangeAccountActivity;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.widget.AutoGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NeProfileActivity extends BaseActivity {
	
	private NeCircleImageView imIcon;
	private TextView tvUserId;
	private TextView tvUserName;
	private AutoGridView gridview;
	private ImageView imLoginType;
	private Button btnChangeUser, btnUserProfile;
	private View btnChangeAccount;
	private Button btnUserHelp;
	private LinearLayout llReming;
	/**
	 * Name from the user_name extra; it is shown only while the views are set up, because onResume
	 * overwrites the label with UserInfo.getUserName().
	 */
	private String mUserName;

	/**
	 * Item type codes handed to ProfileAdapter and returned to onItemClick to pick the screen to
	 * open; the three values must stay distinct.
	 */
	int ITEM_TYPE_ACCOUNT = 1;
	int ITEM_TYPE_BIND = 2;
	int ITEN_TYPE_GDPR = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen(true);
		setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_profile"));
		mUserName = getIntent().getStringExtra("user_name");
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FinishProfile");
		// Any FinishProfile broadcast closes this screen while it exists; the receiver is removed
		// in onDestroy.
		registerReceiver(broadcastReceiver, filter);
	}

	private void initView() {
		gridview = findViewById(ResourceUtils.getResourceId(this, "gridView"));
		TextView tvSdkVersion = findViewById(ResourceUtils.getResourceId(this, "boltend_sdk_version"));
		// The version label is the SDK version constant with the letter a in front of it.
		tvSdkVersion.setText("a" + NPConst.NPSDK_VERSION);
		llReming = findViewById(ResourceUtils.getResourceId(this, "reming"));
		ImageView imBack = findViewById(ResourceUtils.getResourceId(this, "back"));
		imBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imIcon = findViewById(ResourceUtils.getResourceId(this, "user_icon"));
		// The default avatar is set as the background first, so it shows until the image from the
		// URL loads; with an empty URL no image is loaded.
		if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
			imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
			ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
		}
		tvUserName = findViewById(ResourceUtils.getResourceId(this, "user_name"));
		tvUserId = findViewById(ResourceUtils.getResourceId(this, "user_id"));
		if (!ToolUtils.isEmtpty(mUserName)) {
			tvUserName.setText(mUserName);
		}
		btnUserProfile = findViewById(ResourceUtils.getResourceId(this, "user_profile"));
		// The views wired to this activity here are among the ids matched in onNoDoubleClick.
		btnUserProfile.setOnClickListener(this);
		
		btnChangeUser = findViewById(ResourceUtils.getResourceId(this, "change_user"));
		btnChangeUser.setOnClickListener(this);
		imLoginType = findViewById(ResourceUtils.getResourceId(this, "im_login_type"));
		
		btnChangeAccount = findViewById(ResourceUtils.getResourceId(this, "change_account"));
		btnChangeAccount.setOnClickListener(this);
		Drawable drawable_right= ResourceUtils.getDrawable(this, "ne_sh_btn_sdk_user_next_page");
		drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
		
		TextView userAgreement = findViewById(ResourceUtils.getResourceId(this, "user_agreement"));
		TextView privacyPolicy = findViewById(ResourceUtils.getResourceId(this, "privacy_policy"));
		// OR-ing in the underline flag keeps the paint's existing flags, so both links render
		// underlined without losing other text settings.
		userAgreement.getPaint().setFlags(userAgreement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicy.getPaint().setFlags(privacyPolicy.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		userAgreement.setOnClickListener(this);
		privacyPolicy.setOnClickListener(this);
	}

	/**
	 * Rebuilds the option grid for the current login type. Every listed case sets the login-type
	 * icon and hides llReming, while unknown types only add the account item. Types 5, 7, 8 and 9
	 * leave out the account item when LoginInfo.isRealNameAuth is 1, and 7, 8 and 9 also hide the
	 * personal-info button. Example: type 8 with real-name auth 1 and privacyFlag 0 yields just
	 * the bind item, in one column in portrait.
	 */
	private void setPageStatus() {
	    // A fresh list is built on every call because onResume runs this each time the screen
	    // returns.
	    List<Integer> optionList = new ArrayList<>();
		int login_type = UserInfo.getLoginType();
		switch (login_type) {
			case 1:
				llReming.setVisibility(View.GONE);
				imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_password"));
				optionList.add(ITEM_TYPE_ACCOUNT);
				break;
			case 2:
				llReming.setVisibility(View.GONE);
				imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_password"));
				optionList.add(ITEM_TYPE_ACCOUNT);
				break;
			case 3:
				llReming.setVisibility(View.GONE);
				imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_email"));
				optionList.add(ITEM_TYPE_ACCOUNT);
				break;
			case 5:
				imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_quick"));
				if (LoginInfo.isRealNameAuth != 1){	
					optionList.add(ITEM_TYPE_ACCOUNT);
				}
				llReming.setVisibility(View.GONE);
				break;
			case -2:
				llReming.setVisibility(View.GONE);
				imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_no_welsalix"));
				optionList.add(ITEM_TYPE_ACCOUNT);
				break;
			case 7:
				if (LoginInfo.isRealNameAuth != 1){
					optionList.add(ITEM_TYPE_ACCOUNT);
				}
				btnUserProfile.setVisibility(View.GONE);
				llReming.setVisibility(View.GONE);
				imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_wechat"));
				break;
			case 8:
				imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_facebook"));
				if (LoginInfo.isRealNameAuth != 1){	
					optionList.add(ITEM_TYPE_ACCOUNT);
				}
				btnUserProfile.setVisibility(View.GONE);
				llReming.setVisibility(View.GONE);
				break;
			case 9:
				imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_google"));
				if (LoginInfo.isRealNameAuth != 1){	
					optionList.add(ITEM_TYPE_ACCOUNT);
				}
				btnUserProfile.setVisibility(View.GONE);
				llReming.setVisibility(View.GONE);
				break;
			default:
			    optionList.add(ITEM_TYPE_ACCOUNT);
				break;
		}

		// Type -2 gets no bind option, so its grid holds only the account item plus GDPR when that
		// applies.
		if (login_type != -2) {
            optionList.add(ITEM_TYPE_BIND);
        }

		// The GDPR item needs both the privacy flag set to 1 and a user country that ToolUtils
		// counts as an EU country.
		if (LoginInfo.privacyFlag == 1 && ToolUtils.isEuropeUnionCountry(UserInfo.getCountry())) {
			optionList.add(ITEN_TYPE_GDPR);
		}

		ProfileAdapter adapter = new ProfileAdapter(NeProfileActivity.this, optionList);
        // Two columns in landscape and one otherwise; a new adapter replaces the old one on each
        // rebuild.
        gridview.setNumColumns(NPUserCenter.instance().isLandScreen() ? 2 : 1);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setVerticalSpacing(dip2pixel(8));
        gridview.setAdapter(adapter);
        adapter.setItemClickListener(new ProfileAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int type) {
                if (type == ITEM_TYPE_ACCOUNT) {
                    onAccountManagerClick();
                } else if (type == ITEM_TYPE_BIND) {
                    onBindAccountClick();
                } else if (type == ITEN_TYPE_GDPR) {
                    onGDPRClick();
                }
            }
        });
	}

    /**
     * Opens the account-manager web page and tells it how the user signed in. The NPConst static
     * flags are set before startActivity, so they are in place when the web view starts. For type
     * 1, a LoginInfo.mHavePass of 0 sends mobile and any other value sends mobile_pass. Types
     * without a case, such as -2, get no type extra.
     */
    private void onAccountManagerClick() {
        Intent intent = new Intent(NeProfileActivity.this, NeWebViewActivity.class);
		NPConst.IS_USER_CENTER = true;
		NPConst.IS_EMAIL_LOGIN = false;
		NPConst.IS_CLICK_EMAIL_LOGIN = false;
		intent.putExtra("url", NPConst.USER_MANNAGE);

		int login_type = UserInfo.getLoginType();
		switch (login_type) {
			case 1:
				if (LoginInfo.mHavePass == 0) {
					intent.putExtra("type", "mobile");
				} else {
					intent.putExtra("type", "mobile_pass");
				}
				break;
			case 2:
				intent.putExtra("type", "mobile_pass");
				break;
			case 3:
				intent.putExtra("type", "email");
				break;
			case 5:
				intent.putExtra("type", "visitor");
				break;
			case 7:
				intent.putExtra("type", "wechat");
				break;
			case 8:
				intent.putExtra("type", "facebook");
				break;
			case 9:
				intent.putExtra("type", "google");
				break;
		}

		// The real-name flag is cast so the extra is stored as an int.
		intent.putExtra("realNameAuth", (int)LoginInfo.isRealNameAuth);
        startActivity(intent);
    }

    private void onBindAccountClick() {
        Intent intent = new Intent(this, NeBindAccountActivity.class);
        startActivity(intent);
    }

    private void onGDPRClick() {
        Intent intent = new Intent(this, GdprManagerActivity.class);
        startActivity(intent);
    }
	
	@Override
	public void onNoDoubleClick(View view) {
		int id = view.getId();
		if (id == ResourceUtils.getResourceId(this, "user_help")) {
            Intent intent = new Intent(NeProfileActivity.this, NeWebViewActivity.class);
			NPConst.IS_USER_CENTER = true;
			NPConst.IS_EMAIL_LOGIN = false;
			intent.putExtra("url", NPConst.USER_HELP);
            startActivity(intent);
		} else if (id == ResourceUtils.getResourceId(this, "back")) {
			finish();
		} else if (id == ResourceUtils.getResourceId(this, "change_user")) {
			// Logout order: store that the user is not logged in, broadcast ChangeUser with this
			// app's id, clear both login flags, then close the profile.
			LoginSettings.getInstance(this).putLogin(false);
			Intent intent = new Intent();
			intent.setAction("ChangeUser_" + IUtils.getMiddleAppid());
			sendBroadcast(intent);
			IUtils.setLoginFlag(false);
			AccountUtil.setLoginFlag(this, false);
			finish();
		} else if (id == ResourceUtils.getResourceId(this, "change_pass")) {
			onAccountManagerClick();
		} else if (id == ResourceUtils.getResourceId(this, "bind_account")) {
			onBindAccountClick();
		} else if (id == ResourceUtils.getResourceId(this, "btn_gdpr")) {
			onGDPRClick();
		} else if (id == ResourceUtils.getResourceId(this, "change_account")) {
			Intent intent = new Intent(this, NeChangeAccountActivity.class);
			startActivity(intent);
		} else if (id == ResourceUtils.getResourceId(this, "user_profile")) {
			Intent intent = new Intent(this, NePersonalInfoActivity.class);
			// Started for a result so onActivityResult can refresh the avatar and name when the
			// personal-info screen returns.
			startActivityForResult(intent, 0);
		} else if (id == ResourceUtils.getResourceId(this, "user_agreement")) {
			Intent intent = new Intent(this, NeUserHelpActivity.class);
			// The boolean extra, protocol here and private below, is the only difference between
			// the two NeUserHelpActivity launches.
			intent.putExtra("protocol", true);
			startActivity(intent);
		} else if (id == ResourceUtils.getResourceId(this, "privacy_policy")) {
			Intent intent = new Intent(this, NeUserHelpActivity.class);
			intent.putExtra("private", true);
			startActivity(intent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Header data is reloaded on every resume, so edits made in screens opened from here show
		// on return.
		if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
			imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
			ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
		}
		tvUserName.setText(UserInfo.getUserName());
		// The ID line changes only when a tag exists, so an empty tag leaves whatever text the
		// label already had.
		if (!TextUtils.isEmpty(UserInfo.getUserTag())) {
			tvUserId.setText("ID:" + UserInfo.getUserTag());
		}
		// The grid is rebuilt after the header, using the login type now stored in UserInfo.
		setPageStatus();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request and result codes are ignored; any returning result refreshes the avatar and
		// name from UserInfo.
		LogHelper.log("url++++++++++" + UserInfo.getAvatarUrl());
		if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
			imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
			ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
		}
		tvUserName.setText(UserInfo.getUserName());
	}
	
	/**
	 * Every broadcast matching the filter registered in onCreate closes the activity, whatever the
	 * intent carries.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			close();
		}
	};
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate before the base class tears down.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
}
