/*
 * Callback that ProtocolParser calls for each registered tag to build a Chunk from that chunk's
 * body bytes.
 */
package com.netease.npsdk.protocol;

/**
 * Turns the body of one chunk, data[off, off + len), into a Chunk.
 */
public interface ChunkParser {
    Chunk parse(byte[] data, int off, int len) throws BadChunkFormatException;
}
