/*
 * Reuses the phone and password page for email login, changing only the login type and account
 * hint before the view is built.
 */
package com.netease.npsdk.sh.profile.change.login;

/**
 * Change-account page: email and password (type 3); argument account.
 */
public class EmailLoginFragment extends PhonePasswordFragment {
    public EmailLoginFragment() {
        mLoginType = 3;
        mAccountHint = "ne_sh_login_type_email";
    }
}
