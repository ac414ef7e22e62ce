/*
 * Sends a purchase's signed data and signature, with the session id, to the server. The server's
 * status byte is reported to the callback wrapped in a BusinessResult.
 */
package com.netease.npsdk.pay.google;

import android.app.Activity;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.OrderInfoChunkBuilder;
import com.netease.npsdk.sh.tool.BusinessCallback;
import com.netease.npsdk.sh.tool.BusinessResult;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.LogHelper;

/**
 * Verifies a Google purchase with the server.
 */
public class Security {
    public static int sIndex;

    /** Answers the callback once, with BUSINESS_SUCCESS when the server accepts the purchase. */
    public static void verifyPurchase(Activity activity, String sku, String signedData, String signature,
                                      final BusinessCallback callback) {
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length(UserInfo.getSessionId());
        w.writeUTF8WithULEB128Length(signedData);
        w.writeUTF8WithULEB128Length(signature);
        // sku is not written into the body; it travels only through OrderInfoChunkBuilder together
        // with the activity.
        new ComReq().request(activity, 1, false, w, NPSdkProtocol.VERIFY_PURCHASE_REQ,
                NPSdkProtocol.VERIFY_PURCHASE_RESP, new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reader, String notes) {
                        // A transport failure counts as a refusal: the purchase stays unconsumed.
                        int code = result ? reader.readU8() : -1;
                        // The message string is read only for this log line. It must be read after
                        // the status, because the reader is sequential.
                        LogHelper.log("verifyPurchase: " + code + " " + (result ? reader.readUTF8AsStringWithULEB128Length() : notes));
                        // Every code, including -1, is wrapped unchanged, and BusinessResult
                        // decides which codes count as success.
                        callback.onResult(new BusinessResult(code));
                    }
                }, new OrderInfoChunkBuilder(activity, sku));
    }
}
