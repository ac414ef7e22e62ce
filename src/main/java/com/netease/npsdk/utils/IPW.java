package com.netease.npsdk.utils;

/**
 * Body of a request that ComReq sends as one chunk.
 */
public class IPW extends PacketWriter {
}
