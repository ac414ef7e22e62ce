package com.netease.npsdk.sh.profile;

import com.netease.npsdk.sh.customview.BaseActivity;

/**
 * Edits the player's name and avatar; writes them into UserInfo before it finishes.
 */
public class NePersonalInfoActivity extends BaseActivity {
    // TODO(issue 6): the personal info screen.
}
