package com.netease.npsdk.sh.profile;

import com.netease.npsdk.sh.customview.BaseActivity;

/**
 * The agreement (extra protocol) or privacy (extra private) page.
 */
public class NeUserHelpActivity extends BaseActivity {
    // TODO(issue 6): the agreement and privacy pages.
}
