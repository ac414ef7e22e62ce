/*
 * Pairs a chunk tag with its own PacketWriter; ComReq reads the tag with getTag and the body with
 * build.
 */
package com.netease.npsdk.utils;

/**
 * Builds the body of one chunk. Subclasses write it into getPacketWriter(), in their constructor
 * or in buildContent, which ComReq calls once before it sends the chunk.
 */
public abstract class PacketWriterChunkBuilder {
    private final int tag;
    private final PacketWriter packetWriter = new PacketWriter();

    public PacketWriterChunkBuilder(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public PacketWriter getPacketWriter() {
        return packetWriter;
    }

    public abstract void buildContent();

    /** Runs buildContent and gives the body written. */
    public byte[] build() {
        // The writer is never reset, so bytes written in the constructor come before those from
        // buildContent, and a second build appends the content again.
        buildContent();
        return packetWriter.toByteArray();
    }
}
