/*
 * Builds the phone and verify-code page from layout and id names looked up at runtime, and routes
 * its three buttons through onNoDoubleClick. "Get code" asks VerifyCodeProtocol for a code and
 * toasts the outcome. "Login" hands the phone and code to WelsalixLoginUtils as login type 1.
 * "Password login" asks the hosting NeChangeAccountActivity to open the password page with the
 * typed phone. The fragment needs an arguments bundle and must be hosted by that activity.
 */
package com.netease.npsdk.sh.profile.change.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.sh.customview.PageFragment;
import com.netease.npsdk.sh.profile.change.NeChangeAccountActivity;
import com.netease.npsdk.usercenter.protocol.VerifyCodeProtocol;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;

/**
 * Change-account page: phone and verify code (type 1); argument account. The code comes from
 * VerifyCodeProtocol; "password login" goes on to the phone and password page.
 */
public class PhoneLoginFragment extends PageFragment {
    private EditText mAccount;
    private EditText mCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_change_phone_login"), null);
        mAccount = view.findViewById(ResourceUtils.getResourceId(getActivity(), "account"));
        mAccount.setHint(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone"));
        // getArguments() must not be null here; a bundle without "account" leaves the field empty.
        mAccount.setText(getArguments().getString("account"));
        mCode = view.findViewById(ResourceUtils.getResourceId(getActivity(), "code"));
        // All three buttons share this fragment as their listener, and onNoDoubleClick tells them
        // apart by view id.
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "get_code")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "login")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "password_login")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        final Activity activity = getActivity();
        int id = v.getId();
        // The phone is trimmed once and used by every branch, so leading or trailing spaces reach
        // neither the server nor the next page.
        String phone = mAccount.getText().toString().trim();
        if (id == ResourceUtils.getResourceId(activity, "get_code")) {
            VerifyCodeProtocol.instance().getVerifyCode(activity, NPConst.GET_VERITY_CODE_BY_PHONE, phone, new NPInfoListener() {
                @Override
                public void onCallBack(int code, String msg) {
                    // Code 0 carries the resend interval; the other codes carry the reason.
                    Toast.makeText(activity, code == 0 ? String.format(
                            ResourceUtils.getString(activity, "ne_sh_login_code_sent"), msg) : msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (id == ResourceUtils.getResourceId(activity, "login")) {
            // The verify code is sent as the credential, and type 1 marks it as a code rather than
            // a password.
            WelsalixLoginUtils.getInstance().onPageLogin(activity, phone, mCode.getText().toString().trim(), 1);
        } else if (id == ResourceUtils.getResourceId(activity, "password_login")) {
            ((NeChangeAccountActivity) activity).startToPhonePasswordLoginPage(phone);
        }
    }
}
