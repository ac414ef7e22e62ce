package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * Account login with the third-party row; arguments isshow, issecond and noShowNumber.
 */
public class NeBoltrendLoginFragment extends BaseFragment {
    // TODO(issue 5): the account login screen.
}
