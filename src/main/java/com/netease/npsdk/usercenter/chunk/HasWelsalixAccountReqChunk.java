/*
 * Request chunk for HAS_WELSALIX_ACCOUNT_REQ; it has the same one-field layout as the
 * bound-account request, and only the tag differs.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.PacketWriterChunkBuilder;

/**
 * HAS_WELSALIX_ACCOUNT_REQ body: S session of the logged-in user.
 */
public class HasWelsalixAccountReqChunk extends PacketWriterChunkBuilder {
    private final String sessionId;

    public HasWelsalixAccountReqChunk(String sessionId) {
        super(NPSdkProtocol.HAS_WELSALIX_ACCOUNT_REQ);
        this.sessionId = sessionId;
    }

    @Override
    public void buildContent() {
        // The length goes first as ULEB128, followed by the UTF-8 bytes.
        getPacketWriter().writeUTF8WithULEB128Length(sessionId);
    }
}
