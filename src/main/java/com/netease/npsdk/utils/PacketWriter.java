/*
 * Appends values to an in-memory buffer, high byte first, and toByteArray returns everything
 * written so far. Wider writes are built from writeU8, so a value too big for its field loses its
 * high bits without any error.
 */
package com.netease.npsdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a packet in the layout PacketReader reads; a null string is written as an empty one.
 */
public class PacketWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeU8(int value) {
        // ByteArrayOutputStream keeps only the low 8 bits of the int.
        out.write(value);
    }

    public void writeU16(int value) {
        // 0x1234 is written as 12 34.
        writeU8(value >>> 8);
        writeU8(value);
    }

    public void writeU32(long value) {
        writeU16((int) (value >>> 16));
        writeU16((int) value);
    }

    public void writeU64(long value) {
        writeU32(value >>> 32);
        writeU32(value);
    }

    public void writeULEB128(long value) {
        do {
            int b = (int) (value & 0x7F);
            value >>>= 7;
            // 300 is written as AC 02; because of the do-while, 0 still writes a single 00.
            writeU8(value != 0 ? b | 0x80 : b);
        } while (value != 0);
    }

    public void writeUTF8WithULEB128Length(String value) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        // The prefix counts UTF-8 bytes, not characters: "é" gives a length of 2.
        writeULEB128(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** One chunk of a packet: U16 tag, U32 body length, body. */
    public void writeChunk(int tag, byte[] body) {
        writeU16(tag);
        writeU32(body.length);
        out.write(body, 0, body.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
