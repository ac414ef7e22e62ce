/*
 * Builds an account and password page whose login type and account hint come from two
 * package-private fields. A subclass such as the email page can change these fields in its
 * constructor, before onCreateView reads them. Its one listened button sends the account, password
 * and type to WelsalixLoginUtils.
 */
package com.netease.npsdk.sh.profile.change.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.npsdk.sh.customview.PageFragment;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;

/**
 * Change-account page: phone and password (type 2); argument account.
 */
public class PhonePasswordFragment extends PageFragment {
    /** The login type sent and the string that names the account field. */
    int mLoginType = 2;
    String mAccountHint = "ne_sh_login_type_phone";
    private EditText mAccount;
    private EditText mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_change_password_login"), null);
        mAccount = view.findViewById(ResourceUtils.getResourceId(getActivity(), "account"));
        // mAccountHint is read only here, so a subclass must set it before the view is created.
        mAccount.setHint(ResourceUtils.getString(getActivity(), mAccountHint));
        mAccount.setText(getArguments().getString("account"));
        mPassword = view.findViewById(ResourceUtils.getResourceId(getActivity(), "password"));
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "login")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The account is trimmed but the password is sent exactly as typed, so spaces inside it
        // are kept.
        WelsalixLoginUtils.getInstance().onPageLogin(getActivity(), mAccount.getText().toString().trim(),
                mPassword.getText().toString(), mLoginType);
    }
}
