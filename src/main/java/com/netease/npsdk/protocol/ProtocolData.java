/*
 * Tag-to-chunk map that ProtocolParser fills; each tag holds at most one chunk, so a tag repeated
 * in one packet keeps only the last chunk parsed.
 */
package com.netease.npsdk.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The chunks that ProtocolParser parsed from one packet, by tag.
 */
public class ProtocolData {
    private final Map<Integer, Chunk> chunks = new HashMap<Integer, Chunk>();

    void put(int tag, Chunk chunk) {
        chunks.put(tag, chunk);
    }

    /** The chunk of that tag, or null when the packet held none. */
    public Chunk get(int tag) {
        return chunks.get(tag);
    }
}
