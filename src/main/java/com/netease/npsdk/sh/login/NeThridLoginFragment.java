/*
 * Dialog listing the configured login types as buttons and starting the chosen login. initView
 * sets up close, an optional back, and a button for each LoginInfo.mListLoginTypes entry it can
 * show. Each button carries its type as a tag, which onNoDoubleClick uses to tell it from close
 * and back before passing it to loginWith. Subclasses override layoutName and isFormType. Forms
 * opened by loginWith get isshow and issecond, so they show back and skip their own types row
 * instead of nesting another row.
 */
package com.netease.npsdk.sh.login;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The configured login types as buttons; arguments isshow and issecond. The account forms
 * (NeLoginFragment and its subclasses) extend it: their layouts add the form, and a "more_types"
 * row of the other types when the form is not opened from another login screen.
 */
public class NeThridLoginFragment extends BaseFragment {
    /** Icon and label of each type, at index type + 1 (-1 visitor up to 9 Google), as SelectLoginFragment shows them. */
    static final String[][] LOOKS = {
            {"ne_sh_icon_sdk_login_quick", "ne_sh_login_type_quick"},
            {"ne_sh_icon_sdk_login_more", "more_login_type"},
            {"ne_sh_icon_sdk_login_password", "ne_sh_login_type_phone"},
            {"ne_sh_icon_sdk_login_password", "ne_sh_login_type_phone_pass"},
            {"ne_sh_icon_sdk_login_email", "ne_sh_login_type_email"},
            {"ne_sh_icon_sdk_login_ne_email", "ne_sh_login_type_email"},
            {"ne_sh_icon_sdk_login_quick", "ne_sh_login_type_quick"},
            {"ne_sh_icon_sdk_logon_vainglory", "ne_sh_login_type_vg"},
            {"ne_sh_icon_sdk_login_wechat", "ne_sh_login_type_wx"},
            {"ne_sh_icon_sdk_login_facebook", "ne_sh_login_type_facebook"},
            {"ne_sh_icon_sdk_login_google", "ne_sh_login_type_google"}};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // layoutName is read here, so a subclass override picks the layout before initView runs.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), layoutName()), container);
        initView(view);
        return view;
    }

    /** The silent chooser's layout (close and more_types) serves this chooser too. */
    protected String layoutName() {
        return "ne_sh_silent_login_fragment";
    }

    /** True for the types this screen's own form already offers; they get no button. */
    protected boolean isFormType(int type) {
        return false;
    }

    /**
     * Returns null when the layout has no view of that id; initView relies on this for back and
     * more_types.
     */
    protected View find(View view, String id) {
        return view.findViewById(ResourceUtils.getResourceId(getActivity(), id));
    }

    protected void initView(View view) {
        // Missing arguments act as an empty Bundle, so isshow and issecond read false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        find(view, "close").setOnClickListener(this);
        View back = find(view, "back");
        if (back != null && args.getBoolean("isshow")) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
        }
        LinearLayout types = (LinearLayout) find(view, "more_types");
        // With issecond set, or with no more_types view, the screen shows no type buttons at all.
        if (types == null || args.getBoolean("issecond")) {
            return;
        }
        for (LoginType loginType : LoginInfo.mListLoginTypes) {
            int type = loginType.getType();
            // Only types -1 to 9 fit LOOKS, whose 11 rows are indexed by type + 1; e.g. type 8
            // uses row 9, the Facebook icon and label, while type 10 or -2 is skipped. Types the
            // form itself offers are skipped too.
            if (type < -1 || type >= LOOKS.length - 1 || isFormType(type)) {
                continue;
            }
            LinearLayout button = new LinearLayout(getActivity());
            button.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_more_login_option"));
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setPadding(dip2pixel(12), 0, dip2pixel(12), 0);
            // The boxed type marks this view as a type button for onNoDoubleClick.
            button.setTag(type);
            button.setOnClickListener(this);
            ImageView icon = new ImageView(getActivity());
            icon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), LOOKS[type + 1][0]));
            button.addView(icon);
            TextView text = new TextView(getActivity());
            text.setTextColor(Color.parseColor("#333333"));
            text.setText(ResourceUtils.getString(getActivity(), LOOKS[type + 1][1]));
            text.setPadding(dip2pixel(10), 0, 0, 0);
            button.addView(text);
            // Each button is 200 by 34 dp and sits 5 dp below the one before.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2pixel(200), dip2pixel(34));
            params.setMargins(0, dip2pixel(5), 0, 0);
            types.addView(button, params);
        }
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The tag test comes first, because generated buttons have no id from the layout.
        if (v.getTag() instanceof Integer) {
            loginWith((Integer) v.getTag());
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "back")) {
            dismissAllowingStateLoss();
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "close")) {
            // The game hears loginUiClose only when the login flag is not set; close() runs either
            // way.
            if (!IUtils.getLoginFlag()) {
                NPUserCenter.instance().getLoginListener().loginUiClose();
            }
            close();
        }
    }

    /** Starts the login of that type, as SelectLoginFragment does; 1 and 2 open the phone form, 3 the email form. */
    protected void loginWith(int type) {
        // Types 0, 4 and 6, and any value not listed, do nothing here.
        switch (type) {
            case 1:
            case 2:
                open(new NeLoginFragment(), "NeLoginFragment");
                break;
            case 3:
                open(new NeEmailLoginFragment(), "NeEmailLoginFragment");
                break;
            // The visitor type sets the visitor flag and then takes the same quick login as type
            // 5.
            case -1:
                NPConst.IS_CCF_VISITOR = true;
                onQuickLogin();
                break;
            case 5:
                onQuickLogin();
                break;
            case 7:
                new WeiXinLogin().onLogin(getActivity());
                break;
            case 8:
                onFacebookLogin();
                break;
            case 9:
                onGoogleLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Forms are added as dialogs without a container and marked isshow and issecond, so they show
     * a back button and no types row of their own. commitAllowingStateLoss lets the add go through
     * even after state is saved.
     */
    private void open(BaseFragment form, String tag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshow", true);
        bundle.putBoolean("issecond", true);
        form.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        transaction.add(form, tag);
        transaction.commitAllowingStateLoss();
    }
}
