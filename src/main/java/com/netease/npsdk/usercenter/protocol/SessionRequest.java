/*
 * Base for the user-centre requests. The constructor writes the current session into the body,
 * callers append their own fields, and send posts the body through ComReq. The reply is decoded
 * into a result byte and a message and handed to answer, which each subclass overrides.
 */
package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * A request of the current user: its body starts with the session, its answer with U8 result and
 * S msg. The answer comes on the main thread.
 */
public abstract class SessionRequest implements IHttpListener {
    /** The result given when the server was not reached; msg is then the network error text. */
    public static final int NETWORK_ERROR = -1;

    protected final Activity activity;
    /** The request body, the session already written; callers add their fields. */
    public final IPW body = new IPW();

    public SessionRequest(Activity activity) {
        this.activity = activity;
        // The session is taken when the request is built, so a login change after construction
        // does not alter it.
        body.writeUTF8WithULEB128Length(UserInfo.getSessionId());
    }

    public void send(int reqTag, int respTag) {
        // The reply tag must match what the server sends, or the reply is not matched to this
        // request.
        new ComReq().request(activity, 1, false, body, reqTag, respTag, this);
    }

    @Override
    public void response(boolean result, IPR reader, String notes) {
        if (result) {
            // The code is read before the message, matching their order on the wire.
            int code = reader.readU8();
            answer(code, reader.readUTF8AsStringWithULEB128Length(), reader);
        } else {
            // On a network failure, reader is null, so answer must not read from it unless result
            // is 0.
            answer(NETWORK_ERROR, ResourceUtils.getString(activity, "toastmsg_network_error"), null);
        }
    }

    /** result: the server's result (0 done) or NETWORK_ERROR; reader stands after msg. */
    protected abstract void answer(int result, String msg, IPR reader);
}
