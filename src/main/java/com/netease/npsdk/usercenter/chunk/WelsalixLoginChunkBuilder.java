/*
 * One login request chunk serves password, code, guest and third-party logins; the type byte tells
 * the server how to read the credential.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.PacketWriter;
import com.netease.npsdk.utils.PacketWriterChunkBuilder;

/**
 * LOGIN_REQ body: U8 login type, S account, S credential (password, verify code, guest session or
 * the third party's token).
 */
public class WelsalixLoginChunkBuilder extends PacketWriterChunkBuilder {
    private final String account;
    private final String credential;
    /**
     * Login type as used by the pages here: 1 phone code, 2 phone password, 3 email.
     */
    private final int type;

    public WelsalixLoginChunkBuilder(String account, String credential, int type) {
        super(NPSdkProtocol.LOGIN_REQ);
        this.account = account;
        this.credential = credential;
        this.type = type;
    }

    @Override
    public void buildContent() {
        PacketWriter packetWriter = getPacketWriter();
        // The order type, account, credential is the wire layout, so reordering these writes
        // changes what the server reads.
        packetWriter.writeU8(type);
        packetWriter.writeUTF8WithULEB128Length(account);
        packetWriter.writeUTF8WithULEB128Length(credential);
    }
}
