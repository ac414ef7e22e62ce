/*
 * Request chunk for GET_BOUND_ACCOUNT_REQ whose body is only the session string, written when the
 * builder calls buildContent.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.PacketWriterChunkBuilder;

/**
 * GET_BOUND_ACCOUNT_REQ body: S session of the logged-in user.
 */
public class GetBindAccountReqChunk extends PacketWriterChunkBuilder {
    private final String sessionId;

    public GetBindAccountReqChunk(String sessionId) {
        // The tag given to the builder decides which request this chunk becomes.
        super(NPSdkProtocol.GET_BOUND_ACCOUNT_REQ);
        this.sessionId = sessionId;
    }

    @Override
    public void buildContent() {
        getPacketWriter().writeUTF8WithULEB128Length(sessionId);
    }
}
