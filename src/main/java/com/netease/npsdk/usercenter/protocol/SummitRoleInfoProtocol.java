/*
 * Writes the role's five fields after the session and forwards the server's result to the listener
 * as success or failure.
 */
package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.utils.IPR;

/**
 * Submits the game's role to the server.
 */
public class SummitRoleInfoProtocol {
    public SummitRoleInfoProtocol(Activity activity, NPRoleInfo info, final NPSubmitRoleListener listener) {
        SessionRequest request = new SessionRequest(activity) {
            @Override
            protected void answer(int result, String msg, IPR reader) {
                // The message is passed on unchanged in both branches; on NETWORK_ERROR it is the
                // local network error text.
                if (result == 0) {
                    listener.onSuccess(msg);
                } else {
                    listener.onFailure(msg);
                }
            }
        };
        // The order is id, name, level, server id, server name; level is the only non-string field
        // and goes as an unsigned 32-bit value.
        request.body.writeUTF8WithULEB128Length(info.getRoleId());
        request.body.writeUTF8WithULEB128Length(info.getRoleName());
        request.body.writeU32(info.getRoleLevel());
        request.body.writeUTF8WithULEB128Length(info.getServerId());
        request.body.writeUTF8WithULEB128Length(info.getServerName());
        request.send(NPSdkProtocol.SUBMIT_ROLE_REQ, NPSdkProtocol.SUBMIT_ROLE_RESP);
    }
}
