/*
 * Reuses the phone form for email accounts: codes are sent by email, every login is type 3, and
 * type 3 gets no button in the types row.
 */
package com.netease.npsdk.sh.login;

import com.netease.npsdk.base.NPConst;

/**
 * Email login (type 3); arguments oType and noShowNumber. The phone form with an email account.
 */
public class NeEmailLoginFragment extends NeLoginFragment {
    @Override
    protected String layoutName() {
        return "ne_sh_email_login_fragment";
    }

    @Override
    protected boolean isFormType(int type) {
        return type == 3;
    }

    @Override
    protected int codeType() {
        return NPConst.GET_VERITY_CODE_BY_EMAIL;
    }

    @Override
    protected int loginType() {
        return 3;
    }
}
