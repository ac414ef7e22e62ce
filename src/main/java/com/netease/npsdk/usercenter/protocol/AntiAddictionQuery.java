/*
 * Sends a request carrying only the session and turns the two-byte answer into a small JSON string
 * for the listener.
 */
package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.IPR;

/**
 * Asks the server for the user's anti-addiction status: onCallBack(0, {"verified":0|1,"adult":0|1}),
 * (13, the server's message) or (10, the network error text).
 */
public class AntiAddictionQuery {
    public AntiAddictionQuery(Activity activity, final NPInfoListener listener) {
        new SessionRequest(activity) {
            @Override
            protected void answer(int result, String msg, IPR reader) {
                if (result == 0) {
                    // The first byte is verified and the second is adult; for bytes 1 and 0 the
                    // listener gets {"verified":1,"adult":0}.
                    int verified = reader.readU8();
                    listener.onCallBack(0, "{\"verified\":" + verified + ",\"adult\":" + reader.readU8() + "}");
                } else {
                    // Only NETWORK_ERROR maps to 10; every server refusal becomes 13, whatever its
                    // own code.
                    listener.onCallBack(result == NETWORK_ERROR ? 10 : 13, msg);
                }
            }
        }.send(NPSdkProtocol.ANTI_ADDICTION_REQ, NPSdkProtocol.ANTI_ADDICTION_RESP);
    }
}
