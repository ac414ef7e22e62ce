/*
 * Checked ProtocolException that ProtocolParser throws when a packet or chunk body cannot be read.
 */
package com.netease.npsdk.protocol;

import java.net.ProtocolException;

/**
 * A packet or chunk that is short or does not hold the layout its tag promises.
 */
public class BadChunkFormatException extends ProtocolException {

    public BadChunkFormatException(String message) {
        super(message);
    }
}
