package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * The configured login types as buttons; arguments isshow and issecond.
 */
public class NeThridLoginFragment extends BaseFragment {
    // TODO(issue 5): the login type chooser.
}
