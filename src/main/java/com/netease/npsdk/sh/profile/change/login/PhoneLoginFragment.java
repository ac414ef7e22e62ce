package com.netease.npsdk.sh.profile.change.login;

import com.netease.npsdk.sh.customview.PageFragment;

/**
 * Change-account page: phone and verify code (type 1); argument account.
 */
public class PhoneLoginFragment extends PageFragment {
    // TODO(issue 6): the phone login page.
}
