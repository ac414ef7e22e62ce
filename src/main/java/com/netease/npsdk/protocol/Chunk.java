/*
 * Base of all parsed chunks: it holds an int type fixed at construction, and subclasses add the
 * chunk's fields.
 */
package com.netease.npsdk.protocol;

/**
 * One parsed chunk of a packet; subclasses hold its fields.
 */
public class Chunk {
    private final int type;

    public Chunk(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
