package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * Phone login (type 1 with a verify code, 2 with a password); arguments islogin, isshow, issecond, noShowNumber.
 */
public class NeLoginFragment extends BaseFragment {
    // TODO(issue 5): the phone login screen.
}
