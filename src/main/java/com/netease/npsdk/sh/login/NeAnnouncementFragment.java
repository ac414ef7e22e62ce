package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * The login announcement; its close reports the withheld login success.
 */
public class NeAnnouncementFragment extends BaseFragment {
    // TODO(issue 5): the announcement screen.
}
