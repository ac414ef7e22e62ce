/*
 * Both request overloads turn their body into bytes and meet in send. send builds the whole packet
 * on the calling thread, then posts the HTTP exchange to NPExecutor.networkIO. It parses the
 * answer there and posts the one listener call back to the main looper through
 * IUtils.getMainHandler. No state is kept between requests, so one ComReq can serve any number of
 * calls at once.
 */
package com.netease.npsdk.utils;

import android.content.Context;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the SDK's server: a packet of chunks (U16 tag, U32 length, body), the
 * request chunk first, then any extra chunks (such as ORDER_INFO), POSTed to
 * NPConst.REQUEST_SERVER_URL on NPExecutor.networkIO. The answer is a packet of the same kind. The
 * listener is called on the main thread: with raw true its reader covers the whole answer, else
 * the body of the chunk tagged respTag. A transport failure, or an answer without that chunk,
 * gives response(false, null, "networkerror").
 */
public class ComReq {
    private static final String NETWORK_ERROR = "networkerror";

    /** version is the caller's protocol version (always 1); the packet does not carry it. */
    public void request(Context context, int version, boolean raw, IPW body, int reqTag, int respTag,
            IHttpListener listener, PacketWriterChunkBuilder... extraChunks) {
        // The IPW's bytes are taken now, so later writes to it do not reach this request.
        send(body.toByteArray(), raw, reqTag, respTag, listener, extraChunks);
    }

    public void request(Context context, int version, boolean raw, PacketWriterChunkBuilder body,
            int reqTag, int respTag, IHttpListener listener, PacketWriterChunkBuilder... extraChunks) {
        // build() runs the builder's buildContent here, on the caller's thread.
        send(body.build(), raw, reqTag, respTag, listener, extraChunks);
    }

    private void send(byte[] body, final boolean raw, int reqTag, final int respTag,
            final IHttpListener listener, PacketWriterChunkBuilder[] extraChunks) {
        PacketWriter packet = new PacketWriter();
        // The request chunk always leads and the extras follow in argument order; for example, tag
        // 0x10 with a 3-byte body takes 2 + 4 + 3 = 9 bytes.
        packet.writeChunk(reqTag, body);
        for (PacketWriterChunkBuilder chunk : extraChunks) {
            // Each extra's build() also runs here, before any network work starts.
            packet.writeChunk(chunk.getTag(), chunk.build());
        }
        // The packet is finished and final before it goes to the network thread, which only reads
        // it.
        final byte[] request = packet.toByteArray();
        NPExecutor.networkIO.execute(new Runnable() {
            @Override
            public void run() {
                IPR reader = null;
                try {
                    byte[] answer = post(request);
                    // findChunk runs even when raw is true, so a raw answer still counts as failed
                    // unless it holds a respTag chunk.
                    reader = findChunk(answer, respTag);
                    if (raw && reader != null) {
                        reader = new IPR(answer);
                    }
                } catch (IOException | RuntimeException e) {
                    LogHelper.log("ComReq: " + e);
                }
                final IPR result = reader;
                // The listener is called exactly once, on the main thread, whichever way the
                // exchange ended.
                IUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.response(result != null, result, result != null ? null : NETWORK_ERROR);
                    }
                });
            }
        });
    }

    /** A reader over the body of the first chunk tagged tag, or null when there is none. */
    private static IPR findChunk(byte[] packet, int tag) {
        PacketReader reader = new PacketReader(packet);
        // Walks chunk by chunk; a header cut short throws, and run() reports that as a network
        // error.
        while (reader.remaining() > 0) {
            int chunkTag = reader.readU16();
            long len = reader.readU32();
            int off = reader.position();
            // skip checks len against what remains before anything is returned, so after it the
            // cast to int cannot overflow. For example, answer 00 05 00 00 00 02 AA BB searched
            // for tag 5 gives off 6, len 2.
            reader.skip(len);
            if (chunkTag == tag) {
                // Only the first matching chunk is used; later chunks with the same tag are
                // ignored.
                return new IPR(packet, off, (int) len);
            }
        }
        return null;
    }

    private static byte[] post(byte[] request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(NPConst.REQUEST_SERVER_URL).openConnection();
        try {
            conn.setRequestMethod("POST");
            // The connect limit is 5 s and the read limit is 10 s; a timeout surfaces as an
            // IOException.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();
            // Any status other than 200 becomes an IOException, so error bodies are never parsed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toByteArray();
        } finally {
            // disconnect runs on every path, including a thrown status or a failed stream.
            conn.disconnect();
        }
    }
}
