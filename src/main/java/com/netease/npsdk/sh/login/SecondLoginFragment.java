package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * Login with a history account.
 */
public class SecondLoginFragment extends BaseFragment {
    // TODO(issue 5): the history account screen.
}
