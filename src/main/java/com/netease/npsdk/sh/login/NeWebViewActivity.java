package com.netease.npsdk.sh.login;

import android.os.Bundle;

import com.netease.npsdk.sh.customview.BaseActivity;

/**
 * The SDK's web pages (bind, account management, help): extras url, template, bind, isChangeBind,
 * hasBindCallback, type and realNameAuth.
 */
public class NeWebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(issue 4): show the page with back, close and the JavaScript bridge.
    }
}
