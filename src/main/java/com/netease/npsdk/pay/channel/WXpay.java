/*
 * Asks the server for a WeChat prepay order for the current session, then builds a PayReq from the
 * reply and hands it to the WeChat SDK. A failure before WeChat is reached goes straight to the
 * pay centre's stored listener. NPPayCenter.payWith has already armed its receiver before calling
 * this. Both the request body and PayReq use WXfg.APPID, so it must be set before paying.
 */
package com.netease.npsdk.pay.channel;

import android.app.Activity;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.OrderInfoChunkBuilder;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat pay: the server makes the prepay order, then WeChat is asked to pay it and answers in
 * WXPayEntryActivity.
 */
public class WXpay {

    public static void pay(final Activity activity) {
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length(UserInfo.getSessionId());
        w.writeUTF8WithULEB128Length(WXfg.APPID);
        new ComReq().request(activity, 1, false, w, NPSdkProtocol.WX_PREPAY_REQ, NPSdkProtocol.WX_PREPAY_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reader, String notes) {
                        // readU8 runs only when the transport succeeded. A nonzero status means
                        // the server refused, and the next string, its message, becomes the
                        // failure text; a transport failure uses notes instead.
                        if (!result || reader.readU8() != 0) {
                            NPPayCenter.instance().getPayListener().payFail(NPConst.PAY_WECHAT_PREPAY_FAIL,
                                    result ? reader.readUTF8AsStringWithULEB128Length() : notes);
                            return;
                        }
                        // Skips one string that comes before the payment fields. The reader is
                        // sequential, so the fields below must be read in exactly this order.
                        reader.readUTF8AsStringWithULEB128Length();
                        PayReq req = new PayReq();
                        req.appId = WXfg.APPID;
                        req.partnerId = reader.readUTF8AsStringWithULEB128Length();
                        req.prepayId = reader.readUTF8AsStringWithULEB128Length();
                        req.nonceStr = reader.readUTF8AsStringWithULEB128Length();
                        req.timeStamp = reader.readUTF8AsStringWithULEB128Length();
                        req.packageValue = reader.readUTF8AsStringWithULEB128Length();
                        req.sign = reader.readUTF8AsStringWithULEB128Length();
                        WXAPIFactory.createWXAPI(activity, WXfg.APPID).sendReq(req);
                    }
                }, new OrderInfoChunkBuilder());
    }
}
