/*
 * Thin PacketReader subclass whose constructors read either a whole array or only the slice of len
 * bytes starting at off.
 */
package com.netease.npsdk.utils;

/**
 * Reader that ComReq hands to its listener: over the whole response packet, or over the body of
 * the chunk that was asked for.
 */
public class IPR extends PacketReader {

    public IPR(byte[] data) {
        super(data);
    }

    public IPR(byte[] data, int off, int len) {
        super(data, off, len);
    }
}
