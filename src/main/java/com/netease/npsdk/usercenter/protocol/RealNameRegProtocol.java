/*
 * Appends the name, mobile number and ID number after the session, and on result 0 marks UserInfo
 * as verified before telling the listener.
 */
package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IPR;

/**
 * Registers the user's real name; on success the user is verified.
 */
public class RealNameRegProtocol {
    public RealNameRegProtocol(Activity activity, String name, String mobileNum, String IDNum,
            final NPRealNameRegListener listener) {
        SessionRequest request = new SessionRequest(activity) {
            @Override
            protected void answer(int result, String msg, IPR reader) {
                if (result == 0) {
                    // Setting verified first means code run from onSuccess already sees the user
                    // as verified.
                    UserInfo.setVerified(UserInfo.REAL_NAME_SUCCESS);
                    listener.onSuccess(msg);
                } else {
                    listener.onFailure(msg);
                }
            }
        };
        // Name, mobile and ID follow the session in this order; changing the order changes what
        // the server reads.
        request.body.writeUTF8WithULEB128Length(name);
        request.body.writeUTF8WithULEB128Length(mobileNum);
        request.body.writeUTF8WithULEB128Length(IDNum);
        request.send(NPSdkProtocol.REAL_NAME_REQ, NPSdkProtocol.REAL_NAME_RESP);
    }
}
