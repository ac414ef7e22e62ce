package com.netease.npsdk.sh.profile.change.login;

import com.netease.npsdk.sh.customview.PageFragment;

/**
 * Change-account page: email login (type 3); argument account.
 */
public class EmailLoginFragment extends PageFragment {
    // TODO(issue 6): the email login page.
}
