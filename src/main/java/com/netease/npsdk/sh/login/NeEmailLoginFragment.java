package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * Email login (type 3); arguments oType and noShowNumber.
 */
public class NeEmailLoginFragment extends BaseFragment {
    // TODO(issue 5): the email login screen.
}
