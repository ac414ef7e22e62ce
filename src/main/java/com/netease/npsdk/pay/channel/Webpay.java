/*
 * startWebPay posts the page request to the main handler. The reply supplies a page address and a
 * key, and showPage opens the page in a full-screen dialog with a JavaScript bridge. Every outcome
 * ends in invokeCallback, which answers the pay centre's stored listener. The key stays on the
 * instance so verifyWebPayKey can check the bridge's calls against the page this instance opened.
 */
package com.netease.npsdk.pay.channel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.pay.channel.webpay.APaymentJSAPI;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;

/**
 * Web pay: the server opens a web pay order for the order id and gives its page and a key; a window
 * shows the page, whose JavaScript reports through APaymentJSAPI with that key.
 */
public class Webpay {
    /**
     * Public so the bridge can dismiss it. Null until a page is shown, and null again after a
     * back-key cancel.
     */
    public Dialog wappayUIWindow;
    public Context context;
    private final String orderId;
    private final int payType;
    /**
     * Null until the server replies, so verifyWebPayKey refuses every key before then.
     */
    private String key;

    public Webpay(Activity activity, String orderId, int payType) {
        this.context = activity;
        this.orderId = orderId;
        this.payType = payType;
    }

    public void startWebPay(int delay) {
        // delay is in milliseconds. Both callers pass 0, which still defers the request to a later
        // turn of the handler's loop.
        IUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPage();
            }
        }, delay);
    }

    private void requestPage() {
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length(UserInfo.getSessionId());
        w.writeUTF8WithULEB128Length(orderId);
        // rechargeCurrency passes 0 here, and payWith passes the chosen pay-type id.
        w.writeU32(payType);
        new ComReq().request(context, 1, false, w, NPSdkProtocol.WEB_PAY_REQ, NPSdkProtocol.WEB_PAY_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reader, String notes) {
                        // A transport failure and a nonzero status both answer 3, and the server's
                        // text is not read.
                        if (!result || reader.readU8() != 0) {
                            invokeCallback(3);
                            return;
                        }
                        // Skips a leading string. The page address and then the key follow in that
                        // order.
                        reader.readUTF8AsStringWithULEB128Length();
                        String url = reader.readUTF8AsStringWithULEB128Length();
                        key = reader.readUTF8AsStringWithULEB128Length();
                        showPage(url);
                    }
                });
    }

    private void showPage(String url) {
        if (wappayUIWindow != null) {
            // dismiss does not fire the cancel listener, so replacing an earlier window does not
            // report a cancel.
            wappayUIWindow.dismiss();
        }
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        // Exposed to the page's JavaScript as the global APaymentJSAPI. The bridge gets this
        // Webpay so it can verify keys and report results.
        webView.addJavascriptInterface(new APaymentJSAPI(this), "APaymentJSAPI");
        webView.loadUrl(url);
        wappayUIWindow = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        wappayUIWindow.setContentView(webView);
        // Leaving the page with the back key cancels; the page's own calls dismiss the window.
        wappayUIWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                wappayUIWindow = null;
                invokeCallback(2);
            }
        });
        wappayUIWindow.show();
    }

    /** The page's key is the one the server gave with this page. */
    public boolean verifyWebPayKey(String encodedKey) {
        // Plain string comparison, so a null argument never matches.
        return key != null && key.equals(encodedKey);
    }

    /** 0 success, 1 unknown, 2 cancel, 3 failure; the listener hears it on the main thread. */
    public void invokeCallback(final int result) {
        // Posting lets the bridge call this from a thread other than the main one.
        IUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    NPPayCenter.instance().getPayListener().paySuccess("webpay success.");
                } else {
                    // The result code is passed through as the failure code, so a cancel gives
                    // code 2 with the text "webpay result 2".
                    NPPayCenter.instance().getPayListener().payFail(result, "webpay result " + result);
                }
            }
        });
    }
}
