/*
 * Stand-in for the SDK's server (account, login, bind, verify code, config, pay verify): a plain
 * in-memory server for runs and tests, not the real service.
 */
package sdkserver;

import com.netease.npsdk.utils.PacketReader;
import com.netease.npsdk.utils.PacketWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's server on 127.0.0.1 and a free port; runs reach it through the proxy
 * settings with ServerEnv QA. Its endpoints:
 * <ul>
 * <li>POST /payserver/fs/service: ComReq's packets of chunks (U16 tag, U32 length, body). Each
 * request chunk goes to the PacketHandler registered for its tag, which writes its answer chunks;
 * chunks without a handler (such as ORDER_INFO) are only read by other handlers.</li>
 * <li>/payserver/bs/account/get and /post: HttpUtils' account-agent calls; the ApiHandler
 * registered for the x-neshpt-api header answers with JSON.</li>
 * <li>GET /payserver/bs/avatars: the avatar list (ProfileHandlers).</li>
 * </ul>
 * A new request goes in a file of its own: a class with a static register() that calls onPacket or
 * onApi, named in the static block below. Users, sessions, bindings and verify codes are in the
 * server's UserStore (Request.users), the login configuration in SdkConfig (Request.config).
 */
public final class SdkServer {

    public interface PacketHandler {
        /** Reads request.body and writes answer chunks with response.writeChunk(tag, body). */
        void handle(Request request, PacketWriter response) throws Exception;
    }

    public interface ApiHandler {
        /** Answers request.json (the POST body, "" for GET) with a JSON text. */
        String handle(Request request) throws Exception;
    }

    /** One request chunk or account-agent call. */
    public static final class Request {
        public final UserStore users;
        public final SdkConfig config;
        public final Headers headers;
        /** Body of the request chunk; null for account-agent calls. */
        public final PacketReader body;
        public final String json;
        private final Map<Integer, byte[]> chunks;

        Request(UserStore users, SdkConfig config, Headers headers, PacketReader body, String json,
                Map<Integer, byte[]> chunks) {
            this.users = users;
            this.config = config;
            this.headers = headers;
            this.body = body;
            this.json = json;
            this.chunks = chunks;
        }

        /** Body of another chunk of the same packet, such as ORDER_INFO, or null. */
        public PacketReader chunk(int tag) {
            byte[] body = chunks.get(tag);
            return body == null ? null : new PacketReader(body);
        }

        /**
         * Reads the session at the head of the request chunk and gives its user; for an unknown
         * session, answers respTag with result 1, "session expired", and gives null.
         */
        UserStore.User sessionUser(PacketWriter response, int respTag) {
            UserStore.User user = users.bySession(body.readUTF8AsStringWithULEB128Length());
            if (user == null) {
                answer(response, respTag, 1, "session expired");
            }
            return user;
        }
    }

    /** The head of an answer chunk, U8 result and S msg, for the further fields to follow. */
    static PacketWriter result(int result, String msg) {
        PacketWriter body = new PacketWriter();
        body.writeU8(result);
        body.writeUTF8WithULEB128Length(msg);
        return body;
    }

    /** An answer chunk of U8 result and S msg only. */
    static void answer(PacketWriter response, int respTag, int result, String msg) {
        response.writeChunk(respTag, result(result, msg).toByteArray());
    }

    private interface Answer {
        byte[] get(HttpExchange exchange) throws Exception;
    }

    private static final Map<Integer, PacketHandler> PACKETS = new ConcurrentHashMap<>();
    private static final Map<String, ApiHandler> APIS = new ConcurrentHashMap<>();

    static {
        AccountHandlers.register();
        ProfileHandlers.register();
        SdkConfig.register();
        CoreHandlers.register();
        PayHandlers.register();
    }

    public static void onPacket(int reqTag, PacketHandler handler) {
        PACKETS.put(reqTag, handler);
    }

    public static void onApi(String api, ApiHandler handler) {
        APIS.put(api, handler);
    }

    private final HttpServer server;
    private final UserStore users = new UserStore();
    private final SdkConfig config = new SdkConfig();

    private SdkServer(HttpServer server) {
        this.server = server;
        server.createContext("/payserver/fs/service", exchange -> serve(exchange, this::packet));
        server.createContext("/payserver/bs/account/", exchange -> serve(exchange, this::api));
        server.createContext("/payserver/bs/avatars", exchange -> serve(exchange, ex -> ProfileHandlers.avatars().getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    public static SdkServer start() throws IOException {
        return new SdkServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public UserStore users() {
        return users;
    }

    public SdkConfig config() {
        return config;
    }

    public void stop() {
        server.stop(0);
    }

    private byte[] packet(HttpExchange exchange) throws Exception {
        byte[] packet = exchange.getRequestBody().readAllBytes();
        Map<Integer, byte[]> chunks = new LinkedHashMap<>();
        PacketReader reader = new PacketReader(packet);
        while (reader.remaining() > 0) {
            int tag = reader.readU16();
            long len = reader.readU32();
            int off = reader.position();
            reader.skip(len);
            chunks.put(tag, Arrays.copyOfRange(packet, off, off + (int) len));
        }
        PacketWriter response = new PacketWriter();
        for (Map.Entry<Integer, byte[]> chunk : chunks.entrySet()) {
            PacketHandler handler = PACKETS.get(chunk.getKey());
            if (handler != null) {
                handler.handle(new Request(users, config, exchange.getRequestHeaders(),
                        new PacketReader(chunk.getValue()), "", chunks), response);
            }
        }
        return response.toByteArray();
    }

    private byte[] api(HttpExchange exchange) throws Exception {
        String api = exchange.getRequestHeaders().getFirst("x-neshpt-api");
        ApiHandler handler = APIS.get(String.valueOf(api));
        if (handler == null) {
            throw new IllegalArgumentException("no account-agent api " + api);
        }
        String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return handler.handle(new Request(users, config, exchange.getRequestHeaders(), null, json,
                Collections.<Integer, byte[]>emptyMap())).getBytes(StandardCharsets.UTF_8);
    }

    /** Sends the answer, or status 500 when working it out failed. */
    private static void serve(HttpExchange exchange, Answer answer) throws IOException {
        byte[] body;
        try {
            body = answer.get(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 500 : 200, body == null || body.length == 0 ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
