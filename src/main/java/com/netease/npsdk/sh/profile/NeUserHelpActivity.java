/*
 * Shows the agreement or privacy page in a WebView, picked by the "private" extra. It uses
 * LoginInfo's URL for that page, and a bundled asset page when the URL is empty. Back is the only
 * wired button and closes the screen.
 */
package com.netease.npsdk.sh.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The agreement (extra protocol) or privacy (extra private) page: the server's URL, or the bundled
 * page when the configuration gives none.
 */
public class NeUserHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_help"));
        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        WebView web = findViewById(ResourceUtils.getResourceId(this, "web"));
        // Pages without their own charset are read as UTF-8.
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        // Without the extra, the agreement page is shown.
        boolean privacy = getIntent().getBooleanExtra("private", false);
        String url = privacy ? LoginInfo.mPrivacyUrl : LoginInfo.mAgreeMentUrl;
        // isEmpty also covers the "" defaults that LoginInfo keeps before init succeeds.
        if (TextUtils.isEmpty(url)) {
            url = privacy ? "file:///android_asset/ne_sh_user_privacy.html" : "file:///android_asset/ne_sh_user_protocol.html";
        }
        web.loadUrl(url);
    }

    @Override
    public void onNoDoubleClick(View view) {
        finish();
    }
}
