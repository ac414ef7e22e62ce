/*
 * Same login form and behaviour as the email form; only the layout differs.
 */
package com.netease.npsdk.sh.login;

/**
 * Account login with the third-party row; arguments isshow, issecond and noShowNumber. The email
 * form, whose layout adds the row of the other configured types.
 */
public class NeBoltrendLoginFragment extends NeEmailLoginFragment {
    @Override
    protected String layoutName() {
        return "ne_sh_boltrend_login_fragment";
    }
}
