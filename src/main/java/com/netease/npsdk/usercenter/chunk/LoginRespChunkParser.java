/*
 * Decodes a login response payload into a LoginRespChunk by reading a fixed sequence of numbers
 * and length-prefixed UTF-8 strings from the given slice of the byte array.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.BadChunkFormatException;
import com.netease.npsdk.protocol.Chunk;
import com.netease.npsdk.protocol.ChunkParser;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.PacketReader;

public class LoginRespChunkParser implements ChunkParser {

	public LoginRespChunkParser() {
	}

	@Override
	public Chunk parse(byte[] data, int off, int len) throws BadChunkFormatException {
		LoginRespChunk chunk = new LoginRespChunk(NPSdkProtocol.LOGIN_RESP);
		PacketReader pr = new PacketReader(data, off, len);
		// Reads must stay in this exact order: each one advances the reader, so moving, adding or
		// dropping one shifts every later field. Strings carry a ULEB128 byte-length prefix.
		chunk.result = pr.readU16();
		chunk.msg = pr.readUTF8AsStringWithULEB128Length();
		chunk.userName = pr.readUTF8AsStringWithULEB128Length();
		chunk.userId = pr.readU64();
		chunk.sessionId = pr.readUTF8AsStringWithULEB128Length();
		chunk.expireAt = pr.readU64();
		chunk.verified = pr.readU16();
		chunk.ticket = pr.readUTF8AsStringWithULEB128Length();
		chunk.account = pr.readUTF8AsStringWithULEB128Length();
		chunk.avatar = pr.readUTF8AsStringWithULEB128Length();
		chunk.adult = pr.readU16();
		chunk.userTag = pr.readUTF8AsStringWithULEB128Length();
		chunk.hasPswd = pr.readU16();
		chunk.country = pr.readUTF8AsStringWithULEB128Length();
        chunk.maskAccount = pr.readUTF8AsStringWithULEB128Length();
		return chunk;
	}

}
