/*
 * Form for phone or email accounts. get_code asks the server for a verify code, login hands the
 * account and credential to WelsalixLoginUtils, and the agreement and privacy links open read-only
 * dialogs. Subclasses change only the layout, the code channel, the login type and which types the
 * form hides from the types row. Any other click, such as close, back or a type button, falls
 * through to NeThridLoginFragment.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.protocol.NeUserPolicyFragment;
import com.netease.npsdk.sh.protocol.NeUserProtocolFragment;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.protocol.VerifyCodeProtocol;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;

/**
 * Phone login (type 1 with a verify code, 2 with a password); arguments islogin, isshow, issecond, noShowNumber.
 */
public class NeLoginFragment extends NeThridLoginFragment {
    private EditText account;
    private EditText code;
    /**
     * Null when the layout has no use_password box; loginType then returns 1 and no hint switching
     * is set up.
     */
    private CheckBox usePassword;

    @Override
    protected String layoutName() {
        return "ne_sh_login_fragment";
    }

    @Override
    protected boolean isFormType(int type) {
        return type == 1 || type == 2;
    }

    /** NPConst.GET_VERITY_CODE_BY_PHONE or _BY_EMAIL. */
    protected int codeType() {
        return NPConst.GET_VERITY_CODE_BY_PHONE;
    }

    /**
     * Returns 2 only when the box exists and is ticked; otherwise returns 1.
     */
    protected int loginType() {
        return usePassword != null && usePassword.isChecked() ? 2 : 1;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        account = (EditText) find(view, "account");
        code = (EditText) find(view, "code");
        find(view, "get_code").setOnClickListener(this);
        find(view, "login").setOnClickListener(this);
        find(view, "agreement").setOnClickListener(this);
        find(view, "privacy").setOnClickListener(this);
        usePassword = (CheckBox) find(view, "use_password");
        if (usePassword != null) {
            usePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Only the hint changes; whatever is typed stays in the same field and becomes
                    // the credential.
                    code.setHint(ResourceUtils.getString(getActivity(), checked ? "ne_sh_login_password" : "ne_sh_login_code"));
                }
            });
        }
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Both fields are trimmed before use, so input of only spaces counts as empty.
        String accountText = account.getText().toString().trim();
        String credential = code.getText().toString().trim();
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "get_code")) {
            // The reply arrives later, so the toast is shown only while the fragment is still
            // active.
            VerifyCodeProtocol.instance().getVerifyCode(getActivity(), codeType(), accountText, new NPInfoListener() {
                @Override
                public void onCallBack(int code, String msg) {
                    if (isActive()) {
                        // Here code is the callback's int result, which shadows the EditText
                        // field; 0 means sent and msg is formatted into the sent text, otherwise
                        // msg itself is shown.
                        Toast.makeText(getActivity(), code == 0 ? String.format(
                                ResourceUtils.getString(getActivity(), "ne_sh_login_code_sent"), msg) : msg,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "login")) {
            // Both fields are needed; for type 1 the credential is the verify code, for type 2 the
            // password.
            if (TextUtils.isEmpty(accountText) || TextUtils.isEmpty(credential)) {
                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "ne_sh_login_input_empty"),
                        Toast.LENGTH_SHORT).show();
            } else {
                WelsalixLoginUtils.getInstance().onLogin(getActivity(), accountText, credential, loginType());
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "agreement")) {
            read(new NeUserProtocolFragment());
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "privacy")) {
            read(new NeUserPolicyFragment());
        } else {
            super.onNoDoubleClick(v);
        }
    }

    /** Opens the agreement or privacy dialog to read only ("verify_code": its buttons just close it). */
    private void read(BaseFragment page) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", String.valueOf(UserInfo.getUserId()));
        bundle.putBoolean("verify_code", true);
        page.setArguments(bundle);
        // Both pages use the same fragment tag.
        page.show(getActivity().getFragmentManager(), "NeUserProtocolFragment");
    }
}
