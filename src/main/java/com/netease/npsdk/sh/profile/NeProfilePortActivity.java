/*
 * Portrait-mode account page that shows the signed-in user's avatar, name, ID and login-method
 * icon, and sends taps to account actions. onCreate inflates the layout, reads the optional
 * "user_name" extra, wires the views in initView, and registers a receiver so that a
 * "FinishProfile" broadcast closes the page; onDestroy unregisters it. Each onResume re-reads the
 * shared UserInfo and LoginInfo statics to refresh the header and to hide buttons by login type
 * and privacy settings. onActivityResult repeats the avatar and name refresh after the
 * personal-info screen returns. Taps arrive through onNoDoubleClick, which compares the tapped
 * view's id against resource ids looked up by name.
 */
package com.netease.npsdk.sh.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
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
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NeProfilePortActivity extends BaseActivity {

  /**
   * Icon for the login method of the current account, set in showBindButton.
   */
  private ImageView imLoginType;

  private Button btnChangePass, btnUserBind, btnChangeUser;
  private View btnChangeAccount;
  private NeCircleImageView imIcon;
  private TextView tvUserName, tvUserId;
  private Button btnUserProfile, btnUserHelp, btnGDPR;
  private String mUserName;
  /**
   * Hidden for every login type that showBindButton handles; for any other type it keeps the state
   * it has in the layout.
   */
  private LinearLayout llReming;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFullScreen(true);
    setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_profile_port"));

    // Initial name, shown only until onResume replaces it with UserInfo.getUserName(); when the
    // extra is absent or empty, initView leaves the layout's text.
    mUserName = getIntent().getStringExtra("user_name");
    initView();
    // Any broadcast with action "FinishProfile" closes this page; this registration is paired with
    // the unregister call in onDestroy.
    IntentFilter profileFilter = new IntentFilter();
    profileFilter.addAction("FinishProfile");
    registerReceiver(broadcastReceiver, profileFilter);
  }

  /**
   * Initialized with the instance, so it is already non-null when onCreate registers it.
   */
  protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }
  };

  private void initView() {
    TextView tvSdkVersion = findViewById(ResourceUtils.getResourceId(this, "boltend_sdk_version"));
    // The version label is the letter "a" followed by NPConst.NPSDK_VERSION.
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
    // Runs only when an avatar URL exists. The default avatar is set as the background first, and
    // ImageLoader then loads the URL into the same view. With an empty URL the layout's image
    // stays.
    if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
      imIcon.setBackgroundResource(ResourceUtils
          .getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
      ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
    }
    tvUserName = findViewById(ResourceUtils.getResourceId(this, "user_name"));
    tvUserId = findViewById(ResourceUtils.getResourceId(this, "user_id"));
    if (!ToolUtils.isEmtpty(mUserName)) {
      tvUserName.setText(mUserName);
    }

    btnGDPR = findViewById(ResourceUtils.getResourceId(this, "btn_gdpr"));
    // The activity itself is the listener for each of these views, and their taps reach
    // onNoDoubleClick.
    btnGDPR.setOnClickListener(this);

    btnUserProfile = findViewById(ResourceUtils.getResourceId(this, "user_profile"));
    btnUserProfile.setOnClickListener(this);

    btnChangeUser = findViewById(ResourceUtils.getResourceId(this, "change_user"));
    btnChangeUser.setOnClickListener(this);
    imLoginType = findViewById(ResourceUtils.getResourceId(this, "im_login_type"));

    btnUserBind = findViewById(ResourceUtils.getResourceId(this, "bind_account"));
    btnUserBind.setOnClickListener(this);

    btnChangeAccount = findViewById(ResourceUtils.getResourceId(this, "change_account"));
    btnChangeAccount.setOnClickListener(this);

    btnChangePass = findViewById(ResourceUtils.getResourceId(this, "change_pass"));
    Drawable drawable_right = ResourceUtils
        .getDrawable(this, "ne_sh_btn_sdk_user_next_page");
    drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
    btnChangePass.setOnClickListener(this);
    TextView userAgreement = findViewById(ResourceUtils.getResourceId(this, "user_agreement"));
    TextView privacyPolicy = findViewById(ResourceUtils.getResourceId(this, "privacy_policy"));
    // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint's existing flags and only adds the underline.
    userAgreement.getPaint().setFlags(userAgreement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    privacyPolicy.getPaint().setFlags(privacyPolicy.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

    userAgreement.setOnClickListener(this);
    privacyPolicy.setOnClickListener(this);
  }

  /**
   * Sets the login-type icon and button visibility from UserInfo.getLoginType(). It only ever
   * hides views and never sets them VISIBLE, so anything hidden on one onResume stays hidden for
   * the life of this activity. Types not listed here, such as 4 or 6, change nothing.
   */
  private void showBindButton() {

    int login_type = UserInfo.getLoginType();
    switch (login_type) {
      // Cases 1 and 2 have the same effect.
      case 1: { // mobile
        llReming.setVisibility(View.GONE);
        imLoginType.setImageResource(ResourceUtils
            .getDrawableId(this, "ne_sh_icon_sdk_login_password"));
      }
      break;
      case 2: { // mobile with password
        llReming.setVisibility(View.GONE);
        imLoginType.setImageResource(ResourceUtils
            .getDrawableId(this, "ne_sh_icon_sdk_login_password"));
      }
      break;
      case 3: { // email
        llReming.setVisibility(View.GONE);
        imLoginType.setImageResource(ResourceUtils
            .getDrawableId(this, "ne_sh_icon_sdk_login_email"));
      }
      break;

      case 5: { // visitor
        imLoginType.setImageResource(ResourceUtils
            .getDrawableId(this, "ne_sh_icon_sdk_login_quick"));
        // isRealNameAuth is a long compared with 1L. When it equals 1, the change-password entry
        // is hidden for visitor, wechat, facebook and google logins.
        if (LoginInfo.isRealNameAuth == 1L) {
          btnChangePass.setVisibility(View.GONE);
        }
        llReming.setVisibility(View.GONE);
      }
      break;
      case 7: { // wechat
        if (LoginInfo.isRealNameAuth == 1L) {
          btnChangePass.setVisibility(View.GONE);
        }
        // The social logins (7, 8 and 9) also hide the personal-info button.
        btnUserProfile.setVisibility(View.GONE);
        llReming.setVisibility(View.GONE);
        imLoginType.setImageResource(ResourceUtils
            .getDrawableId(this, "ne_sh_icon_sdk_login_wechat"));
      }
      break;
      case 8: { // facebook
        imLoginType.setImageResource(ResourceUtils
            .getDrawableId(this, "ne_sh_icon_sdk_login_facebook"));
        if (LoginInfo.isRealNameAuth == 1L) {
          btnChangePass.setVisibility(View.GONE);
        }
        btnUserProfile.setVisibility(View.GONE);
        llReming.setVisibility(View.GONE);
      }
      break;
      // This is the only case that hides the bind button.
      case -2:
        llReming.setVisibility(View.GONE);
        imLoginType.setImageResource(ResourceUtils
            .getDrawableId(this, "ne_sh_icon_sdk_no_welsalix"));
        btnUserBind.setVisibility(View.GONE);
        break;
      case 9: // google
        imLoginType.setImageResource(ResourceUtils
            .getDrawableId(this, "ne_sh_icon_sdk_login_google"));
        if (LoginInfo.isRealNameAuth == 1L) {
          btnChangePass.setVisibility(View.GONE);
        }
        btnUserProfile.setVisibility(View.GONE);
        llReming.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Matches the tapped id against ids looked up by resource name on every tap; an id that matches
   * none of them does nothing.
   */
  @Override
  public void onNoDoubleClick(View v) {
    int id = v.getId();
    if (id == ResourceUtils.getResourceId(this, "back")) {
      finish();
    } else if (id == ResourceUtils.getResourceId(this, "change_user")) {
      // This clears every login marker: the LoginSettings entry, the IUtils flag and the
      // AccountUtil flag. The broadcast action carries the middle app id, so only receivers
      // registered for that exact action get it. The page then closes.
      LoginSettings.getInstance(this).putLogin(false);
      Intent intent = new Intent();
      intent.setAction("ChangeUser_" + IUtils.getMiddleAppid());
      sendBroadcast(intent);
      IUtils.setLoginFlag(false);
      AccountUtil.setLoginFlag(this, false);
      finish();
    } else if (id == ResourceUtils.getResourceId(this, "change_pass")) {
      Intent intent = new Intent(this, NeWebViewActivity.class);
      // These NPConst statics are global switches. They are set before the web view starts and
      // keep their values after it closes.
      NPConst.IS_USER_CENTER = true;
      NPConst.IS_EMAIL_LOGIN = false;
      NPConst.IS_CLICK_EMAIL_LOGIN = false;
      intent.putExtra("url", NPConst.USER_MANNAGE);
      int login_type = UserInfo.getLoginType();
      // Maps the login type to the "type" extra. For example, type 1 with mHavePass 0 sends
      // "mobile" and any other mHavePass sends "mobile_pass". Type -2, and any type not listed,
      // sends no "type" extra.
      switch (login_type) {
        case 5:
          intent.putExtra("type", "visitor");
          break;
        case 1:
          if (LoginInfo.mHavePass == 0) { //没有密码
            intent.putExtra("type", "mobile");
          } else {
            intent.putExtra("type", "mobile_pass");
          }
          break;
        case 7:
          intent.putExtra("type", "wechat");
          break;
        case 8:
          intent.putExtra("type", "facebook");
          break;
        case 3:
          intent.putExtra("type", "email");
          break;
        case 2:
          intent.putExtra("type", "mobile_pass");
          break;
        case 9:
          intent.putExtra("type", "google");
          break;
      }
      //实名认证字段
      intent.putExtra("realNameAuth", (int) LoginInfo.isRealNameAuth);
      startActivity(intent);
    } else if (id == ResourceUtils.getResourceId(this, "bind_account")) {
      Intent intent = new Intent(this, NeBindAccountActivity.class);
      startActivity(intent);
    } else if (id == ResourceUtils.getResourceId(this, "change_account")) {
      Intent intent = new Intent(this, NeChangeAccountActivity.class);
      startActivity(intent);
    } else if (id == ResourceUtils.getResourceId(this, "user_profile")) {
      Intent intent = new Intent(this, NePersonalInfoActivity.class);
      // Request code 0; onActivityResult refreshes the avatar and name whatever result comes back.
      startActivityForResult(intent, 0);
    } else if (id == ResourceUtils.getResourceId(this, "btn_gdpr")) {
      Intent intent = new Intent(this, GdprManagerActivity.class);
      startActivity(intent);
    } else if (id == ResourceUtils.getResourceId(this, "user_agreement")) {
      Intent intent = new Intent(this, NeUserHelpActivity.class);
      intent.putExtra("protocol", true);
      startActivity(intent);
    } else if (id == ResourceUtils.getResourceId(this, "privacy_policy")) {
      Intent intent = new Intent(this, NeUserHelpActivity.class);
      intent.putExtra("private", true);
      startActivity(intent);
    }
  }

  /**
   * Runs after onCreate and on every return to this page, so the header and the button visibility
   * follow the current UserInfo and LoginInfo values.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
      imIcon.setBackgroundResource(ResourceUtils
          .getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
      ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
    }
    // Overwrites the name from the "user_name" extra that initView showed.
    tvUserName.setText(UserInfo.getUserName());
    // With an empty tag, the ID view keeps its previous text.
    if (!TextUtils.isEmpty(UserInfo.getUserTag())) {
      tvUserId.setText("ID:" + UserInfo.getUserTag());
    }
    showBindButton();
    showGdprButton();
  }

  /**
   * 隐私开关控制按钮是否显示
   */
  private void showGdprButton() {
    // The GDPR button shows only when privacyFlag is 1 and ToolUtils classes the user's country as
    // EU. For example, privacyFlag 0 hides it whatever the country.
    if (LoginInfo.privacyFlag == 1L) {
      if (ToolUtils.isEuropeUnionCountry(UserInfo.getCountry())) {
        btnGDPR.setVisibility(View.VISIBLE);
      } else {
        btnGDPR.setVisibility(View.GONE);
      }
    } else {
      btnGDPR.setVisibility(View.GONE);
    }
  }

  /**
   * Ignores requestCode and resultCode and refreshes only the avatar and name from UserInfo; the
   * ID and button visibility are left to onResume.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogHelper.log("url++++++++++" + UserInfo.getAvatarUrl());
    if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
      imIcon.setBackgroundResource(ResourceUtils
          .getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
      ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
    }
    tvUserName.setText(UserInfo.getUserName());
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration in onCreate.
    if (broadcastReceiver != null) {
      unregisterReceiver(broadcastReceiver);
    }
    super.onDestroy();
  }
}
