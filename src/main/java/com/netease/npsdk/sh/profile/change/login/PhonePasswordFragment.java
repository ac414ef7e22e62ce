package com.netease.npsdk.sh.profile.change.login;

import com.netease.npsdk.sh.customview.PageFragment;

/**
 * Change-account page: phone and password (type 2); argument account.
 */
public class PhonePasswordFragment extends PageFragment {
    // TODO(issue 6): the phone and password page.
}
