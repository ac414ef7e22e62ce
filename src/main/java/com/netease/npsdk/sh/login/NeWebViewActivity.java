/*
 * Activity hosting an SDK web page in a WebView and reacting to the page's callbacks. onCreate
 * builds pageUrl from the url extra plus query parameters, registers the close receiver, exposes
 * JSBridge and loads the page, and onDestroy unregisters the receiver. JSBridge moves each page
 * call to the main thread. There, bind results go through bindFinished, home reloads pageUrl and
 * close finishes the activity.
 */
package com.netease.npsdk.sh.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The SDK's web pages (bind, account management, help): extras url, template, bind, isChangeBind,
 * hasBindCallback, type and realNameAuth. The page gets the extras, the app id, the user id and
 * the session as query parameters, and calls back through the JavaScript object "npsdk":
 * npsdk.callNative(action) with NPConst's WEB <-> JS names.
 */
public class NeWebViewActivity extends BaseActivity {
    private WebView webView;
    /**
     * Kept so WX_HOME can reload the first page with all its query parameters.
     */
    private String pageUrl;

    /** CLOSE_WX, sent when a login fails or the player refuses, closes the page. */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_webview"));
        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "close")).setOnClickListener(this);
        // Registered here and removed in onDestroy, so each instance holds exactly one
        // registration.
        registerReceiver(closeReceiver, new IntentFilter(NPConst.WX_CLOSE));

        Intent intent = getIntent();
        // The url extra is required: without it Uri.parse gets null and onCreate fails.
        Uri.Builder url = Uri.parse(intent.getStringExtra("url")).buildUpon()
                .appendQueryParameter("appid", String.valueOf(IUtils.getMiddleAppid()))
                .appendQueryParameter("userId", String.valueOf(UserInfo.getUserId()))
                .appendQueryParameter("sessionId", UserInfo.getSessionId())
                .appendQueryParameter("lang", NPConst.LANG);
        // Only extras actually present are added, as text via String.valueOf; e.g. a boolean bind
        // extra of true becomes bind=true in the query.
        for (String key : new String[] {"template", "bind", "isChangeBind", "type", "realNameAuth"}) {
            if (intent.hasExtra(key)) {
                url.appendQueryParameter(key, String.valueOf(intent.getExtras().get(key)));
            }
        }
        pageUrl = url.build().toString();

        webView = findViewById(ResourceUtils.getResourceId(this, "web"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links in the page load inside this WebView rather than in an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JSBridge(), "npsdk");
        webView.loadUrl(pageUrl);
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Back steps through the page history first and closes only on the first page; close
        // always finishes.
        if (view.getId() == ResourceUtils.getResourceId(this, "back") && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * A finished bind: the answer to a caller waiting for a result, the game's bind listener when
     * hasBindCallback is set, and on success the BindAccount broadcast; then the page closes.
     */
    private void bindFinished(boolean success) {
        // The result is set before finish so that a caller started for result receives
        // bindSuccess.
        setResult(RESULT_OK, new Intent().putExtra("bindSuccess", success));
        if (getIntent().getBooleanExtra("hasBindCallback", false)) {
            NPUserCenter.instance().invokeBindListener(success, success ? "bind_success" : "bind_failure");
        }
        if (success) {
            // The action carries the app id, so only receivers registered for this app's name get
            // it.
            sendBroadcast(new Intent("BindAccount_" + IUtils.getMiddleAppid()));
        }
        finish();
    }

    /** The page's calls; they arrive on the WebView's thread and run on the main thread. */
    public class JSBridge {
        @JavascriptInterface
        public void callNative(final String action) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any action other than the four known ones is ignored.
                    if (NPConst.WX_BIND_SUCCESS.equals(action) || NPConst.WX_BIND_FAILED.equals(action)) {
                        bindFinished(NPConst.WX_BIND_SUCCESS.equals(action));
                    } else if (NPConst.WX_HOME.equals(action)) {
                        webView.loadUrl(pageUrl);
                    } else if (NPConst.WX_CLOSE.equals(action)) {
                        finish();
                    }
                }
            });
        }
    }
}
