/*
 * Holds a position that moves forward through a byte array, or through a slice of one. Every read
 * goes through readU8 or skip, which check against the slice end, so a reader made over one chunk
 * cannot run into the next. Multi-byte values are built from single bytes, high byte first.
 */
package com.netease.npsdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a packet in order: unsigned big-endian U8/U16/U32/U64, and UTF-8 strings whose byte count
 * comes first as ULEB128. Reading past the end throws IndexOutOfBoundsException.
 */
public class PacketReader {
    private final byte[] data;
    /**
     * start and end are indices into data, not offsets from zero, and pos stays between them.
     */
    private final int start;
    private final int end;
    private int pos;

    public PacketReader(byte[] data) {
        this(data, 0, data.length);
    }

    public PacketReader(byte[] data, int off, int len) {
        this.data = data;
        this.start = off;
        this.end = off + len;
        this.pos = off;
    }

    public int readU8() {
        // The check uses end rather than data.length, which keeps a slice reader inside its slice.
        if (pos >= end) {
            throw new IndexOutOfBoundsException("read past the end of the packet");
        }
        return data[pos++] & 0xFF;
    }

    public int readU16() {
        // Java evaluates left to right, so the first byte read is the high one; bytes 01 02 give
        // 258.
        return readU8() << 8 | readU8();
    }

    public long readU32() {
        // The cast to long keeps values from 0x80000000 upward positive.
        return (long) readU16() << 16 | readU16();
    }

    public long readU64() {
        // A value of 2^63 or more comes back negative, because long is signed.
        return readU32() << 32 | readU32();
    }

    public long readULEB128() {
        long value = 0;
        int shift = 0;
        int b;
        do {
            b = readU8();
            // Seven bits per byte, lowest group first; E5 8E 26 gives 101 + 14·128 + 38·16384 =
            // 624485.
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public String readUTF8AsStringWithULEB128Length() {
        long len = readULEB128();
        int off = pos;
        // The length is checked before the String is built, so an overlong length throws and
        // nothing is decoded.
        skip(len);
        return new String(data, off, (int) len, StandardCharsets.UTF_8);
    }

    /** Moves on len bytes; throws, leaving the position, when fewer remain. */
    public void skip(long len) {
        if (len < 0 || len > remaining()) {
            throw new IndexOutOfBoundsException(len + " bytes past the end of the packet");
        }
        pos += (int) len;
    }

    public int remaining() {
        return end - pos;
    }

    /** Position in the array given to the constructor. */
    public int position() {
        return pos;
    }

    /** All the bytes this reader covers, from its start. */
    public byte[] byteArray() {
        // A copy, so changing it leaves the reader alone; the position plays no part.
        return Arrays.copyOfRange(data, start, end);
    }
}
