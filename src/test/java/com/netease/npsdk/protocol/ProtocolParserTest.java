/*
 * Checks ProtocolParser on packets built with PacketWriter. A parser with only the LOGIN_RESP
 * chunk parser registered must skip chunks of any other id by their length. It must throw
 * ProtocolException, rather than return partly read data, when a packet ends inside a chunk or a
 * chunk body ends inside a field.
 */
package com.netease.npsdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.utils.PacketWriter;

import org.junit.Test;

import java.net.ProtocolException;
import java.util.Arrays;

public class ProtocolParserTest {

    /**
     * Writes a login response field by field in the order LoginRespChunkParser reads it; user id 7
     * and session "session7" are the values checked later, and hasPswd 65535 is the largest U16,
     * so reading it back as 65535 rather than -1 shows it is read unsigned.
     */
    private static byte[] loginRespBody() {
        PacketWriter body = new PacketWriter();
        body.writeU16(0);
        body.writeUTF8WithULEB128Length("");
        body.writeUTF8WithULEB128Length("Player7");
        body.writeU64(7);
        body.writeUTF8WithULEB128Length("session7");
        body.writeU64(0);
        body.writeU16(0);
        for (int i = 0; i < 3; i++) {
            body.writeUTF8WithULEB128Length("");
        }
        body.writeU16(1);
        body.writeUTF8WithULEB128Length("7");
        body.writeU16(65535);
        body.writeUTF8WithULEB128Length("");
        body.writeUTF8WithULEB128Length("");
        return body.toByteArray();
    }

    private static ProtocolData parse(byte[] packet) throws ProtocolException {
        ProtocolParser parser = new ProtocolParser();
        parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, new LoginRespChunkParser());
        return parser.parse(packet);
    }

    @Test
    public void unknownChunksAreSkipped() throws Exception {
        PacketWriter packet = new PacketWriter();
        // Id 999 has no parser; its three bytes must be stepped over to reach the login chunk
        // after it.
        packet.writeChunk(999, new byte[] {1, 2, 3});
        packet.writeChunk(NPSdkProtocol.LOGIN_RESP, loginRespBody());
        ProtocolData data = parse(packet.toByteArray());
        LoginRespChunk chunk = (LoginRespChunk) data.get(NPSdkProtocol.LOGIN_RESP);
        assertEquals(7, chunk.userId);
        assertEquals("session7", chunk.sessionId);
        assertEquals(65535, chunk.hasPswd);
        // A skipped chunk leaves no entry in the parsed data.
        assertNull(data.get(999));
    }

    @Test
    public void truncatedChunksRaiseProtocolException() {
        byte[] body = loginRespBody();
        PacketWriter whole = new PacketWriter();
        whole.writeChunk(NPSdkProtocol.LOGIN_RESP, body);
        byte[] packet = whole.toByteArray();
        PacketWriter shortBody = new PacketWriter();
        // The chunk is framed for the shortened body, so the packet is whole but the body lacks
        // its last byte.
        shortBody.writeChunk(NPSdkProtocol.LOGIN_RESP, Arrays.copyOf(body, body.length - 1));
        // the packet ends inside the chunk; the chunk ends inside its last field
        for (byte[] bad : new byte[][] {Arrays.copyOf(packet, packet.length - 1), shortBody.toByteArray()}) {
            try {
                parse(bad);
                fail();
            } catch (ProtocolException expected) {
            }
        }
    }
}
