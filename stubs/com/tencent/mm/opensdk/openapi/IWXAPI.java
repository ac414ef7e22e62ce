// Stand-in for the WeChat open SDK (not the real library): sends requests to WeChat and reads its answers.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * WeChat's IWXAPI also declares registerApp and isWXAppInstalled.
 */
public interface IWXAPI {
    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
