/*
 * Round-trips strings and the largest unsigned integers through PacketWriter and PacketReader,
 * checking the exact packet size and that no bytes are left over.
 */
package com.netease.npsdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketTest {

    @Test
    public void stringsOfEachLengthFormAndLargestIntegersSurvive() {
        // "é" takes two UTF-8 bytes, so 150 of them fill 300 bytes, which needs a two-byte ULEB128
        // length, while 127 still fits in one byte.
        String[] strings = {"", "a".repeat(127), "é".repeat(150)};
        PacketWriter writer = new PacketWriter();
        for (String s : strings) {
            writer.writeUTF8WithULEB128Length(s);
        }
        writer.writeU16(0xFFFF);
        writer.writeU32(0xFFFFFFFFL);
        // -1L sets all 64 bits, which read back as the largest unsigned value.
        writer.writeU64(-1L);
        byte[] packet = writer.toByteArray();
        // 1-byte lengths for 0 and 127 bytes, a 2-byte length for 300
        assertEquals(1 + 1 + 127 + 2 + 300 + 2 + 4 + 8, packet.length);

        PacketReader reader = new PacketReader(packet);
        for (String s : strings) {
            assertEquals(s, reader.readUTF8AsStringWithULEB128Length());
        }
        assertEquals(65535, reader.readU16());
        assertEquals(4294967295L, reader.readU32());
        assertEquals("18446744073709551615", Long.toUnsignedString(reader.readU64()));
        assertEquals(0, reader.remaining());
    }
}
