/*
 * Shows a non-cancellable dialog that lists login options as buttons, two per row, and starts the
 * chosen login flow. initView copies the shared LoginInfo.mListLoginTypes into mList, may append a
 * phone or email option based on LoginInfo.mType, and then builds one row layout per pair of
 * entries. Each option button maps its type code to a fragment, a quick login, or a third-party
 * login. All option buttons share one lastClickTime, so the debounce applies across the whole
 * grid. The close button reports a UI close to the login listener when no login has happened and
 * then closes the dialog.
 */
package com.netease.npsdk.sh.login.silent;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.NeEmailLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment holding the login option grid; getDialog() is used in onCreateView, so the
 * fragment must be shown as a dialog.
 */
public class SelectLoginFragment extends BaseFragment{

    private ImageView imBack, imClose;
    private LinearLayout llMoreLoginTypes;
    /**
     * Minimum gap in milliseconds between two acted-on taps of any option button.
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first tap always passes, since the current time is far more than 500 ms
     * past the epoch.
     */
    private long lastClickTime = 0;

    /**
     * Working list of options; stays empty when LoginInfo provides none.
     */
    private List<LoginType> mList = new ArrayList<LoginType>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"ne_sh_silent_login_fragment"), container);
        // Taps outside the dialog do not dismiss it, so the user leaves through the close button
        // or by picking an option.
        getDialog().setCanceledOnTouchOutside(false);
        initView(rootView);
        return rootView;
    }

    /**
     * 初始化 布局文件
     */
    private void initView(View view) {

        imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);
        llMoreLoginTypes = view.findViewById(ResourceUtils.getResourceId(getActivity(), "more_types"));
        llMoreLoginTypes.setGravity(Gravity.CENTER);

        // Read from shared static state and copied below, so the additions made here do not change
        // LoginInfo's list.
        final List<LoginType> list = LoginInfo.mListLoginTypes;

        if (list != null && list.size() > 0) {
            mList = new ArrayList(list);
        }

        // An mType of 0 adds the phone option (type 1) and 3 adds the email option (type 3); any
        // other value adds nothing.
        LoginType type = null;
        if(LoginInfo.mType == 0){
            type = new LoginType();
            type.setType(1);
        }else if(LoginInfo.mType == 3){
            type = new LoginType();
            type.setType(3);
        }

        // The extra option is appended at the end, and only when no entry of the same type is
        // already present, so no button is shown twice.
        if(type != null) {
            boolean isRepeat = false;
            for (LoginType type_m : mList) {
                if (type_m.getType() == type.getType()) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                mList.add(type);
            }
        }

        // two login options per row
        int size = mList.size();
        // Rows = (size-1)/2+1, and every row but the last holds 2 entries. For size 5 that gives 3
        // rows of 2, 2 and 5-4=1. For size 4 it gives 2 rows of 2. For size 0, Java truncates -1/2
        // to 0, so one empty row with rowCount 0 is added.
        for (int rowIndex = 0; rowIndex < (size - 1) / 2 + 1; rowIndex++) {
            int rowCount = rowIndex < (size - 1) / 2 ? 2 : size - rowIndex * 2;
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get the 5 dp top gap.
            if (rowIndex > 0) {
                llp.setMargins(0, dip2pixel(5), 0, 0);
            }
            llMoreLoginTypes.addView(ll, llp);
            for (int index = 0; index < rowCount; index++) {
                int realIndex = rowIndex * 2 + index;
                final LoginType type_more = mList.get(realIndex);
                LinearLayout ll_content = new LinearLayout(getActivity());
                ll_content.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_more_login_option"));
                ll_content.setGravity(Gravity.CENTER_VERTICAL);
                ll_content.setOrientation(LinearLayout.HORIZONTAL);
                // Every button has a fixed size of 119 x 34 dp. The left margin for the second
                // column is added further down.
                LinearLayout.LayoutParams llp_content = new LinearLayout.LayoutParams(dip2pixel(119), dip2pixel(34));
                ImageView im = new ImageView(getActivity());
                ll_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lastClickTime is written after the check even when a tap is ignored.
                        // Taps at 0, 300 and 700 ms therefore act only on the first, because
                        // 700-300 is not over 500.
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {

                            switch (type_more.getType()) {
                                case 1:  // phone
                                    NeLoginFragment mLoginFragment = new NeLoginFragment();
                                    Bundle bundle = new Bundle();
                                    // The four flags configure the phone login screen that
                                    // NeLoginFragment opens here.
                                    bundle.putBoolean("islogin", false);
                                    bundle.putBoolean("isshow",true);
                                    bundle.putBoolean("issecond",true);
                                    bundle.putBoolean("noShowNumber",true);
                                    mLoginFragment.setArguments(bundle);
                                    // The fragment is added with a tag and no container view, so
                                    // it shows as its own dialog. commitAllowingStateLoss does not
                                    // throw after the activity's state has been saved, but the
                                    // transaction can then be lost on restore.
                                    FragmentTransaction mTransaction = getActivity().getFragmentManager().beginTransaction();
                                    mTransaction.add(mLoginFragment, "NeLoginFragment");
                                    mTransaction.commitAllowingStateLoss();
                                    break;
                                case 3:  //推出邮箱界面
                                    NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
                                    final Bundle emailBundle = new Bundle();
                                    // The email screen gets oType 1 and the same noShowNumber flag
                                    // that the phone screen receives.
                                    emailBundle.putInt("oType", 1);
                                    emailBundle.putBoolean("noShowNumber",true);
                                    emailLoginFragment.setArguments(emailBundle);
                                    FragmentTransaction emailTransaction = getActivity().getFragmentManager().beginTransaction();
                                    emailTransaction.add(emailLoginFragment, "NeEmailLoginFragment");
                                    emailTransaction.commitAllowingStateLoss();
                                    break;
                                case 5:  //极速模式
                                    onQuickLogin();
                                    break;
                                case 7:  // WeChat
                                    WeiXinLogin weiXinLogin = new WeiXinLogin();
                                    weiXinLogin.onLogin(getActivity());
                                    break;
                                case 8:  // Facebook
                                    onFacebookLogin();
                                    break;
                                case 9:  // Google
                                    onGoogleLogin();
                                    break;
                                case -1:  // visitor
                                    // Sets the global visitor flag before taking the same quick
                                    // login path as type 5.
                                    NPConst.IS_CCF_VISITOR = true;
                                    onQuickLogin();
                                    break;
                                // Types 0, 2, 4 and 6 get an icon and label below but no action
                                // here, so tapping them only updates lastClickTime.
                                default:
                                    break;
                            }
                        }

                        lastClickTime = currentTime;
                    }
                });
                LinearLayout.LayoutParams llpim = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llpim.setMargins(dip2pixel(12), 0, 0, 0);
                // The second button in a row gets a 10 dp left margin to separate the two columns.
                if (index > 0) {//两列
                    llp_content.setMargins(dip2pixel(10), 0, 0, 0);
                }
                ll_content.addView(im, llpim);
                TextView tv = new TextView(getActivity());
                tv.setPadding(0, 0, 0, 0);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.getPaint().setFakeBoldText(true);
                // The size is given in raw pixels, so 12 sp is converted first.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(12));
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams llp_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                llp_tv.setMargins(dip2pixel(10), 0, 0, 0);
                ll_content.addView(tv, llp_tv);
                ll.addView(ll_content, llp_content);

                // Types 5 and -1 share the quick icon and label, and types 3 and 4 share the email
                // label. An unknown type leaves only the background drawable, with no icon or
                // text.
                switch (type_more.getType()) {
                    case 0:  // more login types
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_more"));
                        tv.setText(ResourceUtils.getString(getActivity(), "more_login_type"));
                        break;
                    case 1:  // phone
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_password"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone"));
                        break;
                    case 3:  // email
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_email"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
                        break;
                    case 5:  // quick
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_quick"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
                        break;
                    case 6:  // vainglory
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_logon_vainglory"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_vg"));
                        break;
                    case 4:  // NetEase email
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_ne_email"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
                        break;
                    case 7:  // WeChat
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_wechat"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_wx"));
                        break;
                    case 8:  // Facebook
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_facebook"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_facebook"));
                        break;
                    case 9:  // Google
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_google"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_google"));
                        break;
                    case -1:  // visitor
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_quick"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
                        break;
                    case 2:  // phone and password
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_password"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone_pass"));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles the close button, which was registered with the fragment itself as listener in
     * initView.
     */
    @Override
    public void onNoDoubleClick(View v) {
        int vId = v.getId();
        if (ResourceUtils.getResourceId(getActivity(), "close") == vId) {
            // The listener is told about the UI close only while IUtils reports no completed
            // login. close() runs in both cases.
            if(!IUtils.getLoginFlag()){
                NPUserCenter.instance().getLoginListener().loginUiClose();
            }
            close();
        }
    }
}
