/*
 * Reads a packet as a run of chunk headers and bodies, hands each body to the ChunkParser
 * registered for its tag, and collects the results in ProtocolData. Parsers must be added with
 * addChunkParser before parse runs, and adding a tag again replaces its parser.
 */
package com.netease.npsdk.protocol;

import com.netease.npsdk.utils.PacketReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses a packet of chunks (U16 tag, U32 length, body) with the parser registered for each tag;
 * chunks of other tags are skipped.
 */
public class ProtocolParser {
    private final Map<Integer, ChunkParser> parsers = new HashMap<Integer, ChunkParser>();

    public void addChunkParser(int tag, ChunkParser parser) {
        parsers.put(tag, parser);
    }

    /** Throws BadChunkFormatException when the packet or a chunk body is short or broken. */
    public ProtocolData parse(byte[] data) throws BadChunkFormatException {
        ProtocolData protocolData = new ProtocolData();
        PacketReader reader = new PacketReader(data);
        try {
            while (reader.remaining() > 0) {
                int tag = reader.readU16();
                long len = reader.readU32();
                // The offset is taken and the reader skipped before parsing, so the parser reads
                // the shared array by position; e.g. a first chunk of length 10 has its body at
                // off 6, after the 2-byte tag and 4-byte length.
                int off = reader.position();
                reader.skip(len);
                ChunkParser parser = parsers.get(tag);
                if (parser != null) {
                    protocolData.put(tag, parser.parse(data, off, (int) len));
                }
            }
        } catch (RuntimeException e) {
            throw new BadChunkFormatException("bad packet: " + e.getMessage());
        }
        return protocolData;
    }
}
