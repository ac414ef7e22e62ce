package com.netease.npsdk.sh.login.gdpr;

import com.netease.npsdk.sh.customview.BaseActivity;

/**
 * Shows and changes the player's data-collection answer.
 */
public class GdprManagerActivity extends BaseActivity {
    // TODO(issue 5): the data-collection screen.
}
