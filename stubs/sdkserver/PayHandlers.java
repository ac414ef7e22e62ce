/*
 * Stand-in for the SDK's server: the pay requests (Google purchase verification, WeChat prepay
 * order, web pay order and its key).
 */
package sdkserver;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.PacketReader;
import com.netease.npsdk.utils.PacketWriter;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

/**
 * Answers the pay requests of ComReq with the layouts in NPSdkProtocol. Each needs a session;
 * purchase verification and the prepay order read the ORDER_INFO chunk sent with them.
 */
final class PayHandlers {

    static void register() {
        SdkServer.onPacket(NPSdkProtocol.VERIFY_PURCHASE_REQ, PayHandlers::verifyPurchase);
        SdkServer.onPacket(NPSdkProtocol.WX_PREPAY_REQ, PayHandlers::wxPrepay);
        SdkServer.onPacket(NPSdkProtocol.WEB_PAY_REQ, PayHandlers::webPay);
    }

    /** The ORDER_INFO fields the checks read (layout in OrderInfoChunkBuilder). */
    private static final class Order {
        long totalFee;
        long userId;
        String orderId;
        String productId;

        static Order read(PacketReader r) {
            Order order = new Order();
            r.readU64();
            r.readUTF8AsStringWithULEB128Length();
            order.totalFee = r.readU32();
            order.userId = r.readU64();
            r.readUTF8AsStringWithULEB128Length();
            order.orderId = r.readUTF8AsStringWithULEB128Length();
            r.readUTF8AsStringWithULEB128Length();
            r.readU8();
            r.readUTF8AsStringWithULEB128Length();
            r.readU64();
            order.productId = r.readUTF8AsStringWithULEB128Length();
            return order;
        }
    }

    /** The user's order, or null when the order is missing, empty or another user's. */
    private static Order order(SdkServer.Request request, UserStore.User user) {
        PacketReader chunk = request.chunk(NPSdkProtocol.ORDER_INFO);
        Order order = chunk == null ? null : Order.read(chunk);
        return order == null || order.userId != user.id || order.orderId.isEmpty() ? null : order;
    }

    /**
     * Accepts a purchase signed by the store (the billing stand-in signs with the Base64 SHA-256
     * digest of the purchase data) of the product that the user's order names.
     */
    private static void verifyPurchase(SdkServer.Request request, PacketWriter response) throws Exception {
        UserStore.User user = request.sessionUser(response, NPSdkProtocol.VERIFY_PURCHASE_RESP);
        if (user == null) {
            return;
        }
        String data = request.body.readUTF8AsStringWithULEB128Length();
        String signature = request.body.readUTF8AsStringWithULEB128Length();
        Order order = order(request, user);
        // Google Play signs purchase data with an RSA key (SHA1withRSA), and that signature is
        // checked with the app's public key. Here the signature only has to equal the Base64
        // SHA-256 digest of the data, so a signature made by Google Play never matches and is
        // answered "bad signature".
        String msg = !signature.equals(digest(data)) ? "bad signature"
                : order == null ? "no order"
                : !order.productId.equals(new JSONObject(data).optString("productId")) ? "the order is for another product"
                : "";
        response.writeChunk(NPSdkProtocol.VERIFY_PURCHASE_RESP, result(msg).toByteArray());
    }

    /** A prepay order for the user's order with a fee, signed over its fields. */
    private static void wxPrepay(SdkServer.Request request, PacketWriter response) throws Exception {
        UserStore.User user = request.sessionUser(response, NPSdkProtocol.WX_PREPAY_RESP);
        if (user == null) {
            return;
        }
        String appId = request.body.readUTF8AsStringWithULEB128Length();
        Order order = order(request, user);
        boolean payable = order != null && order.totalFee > 0;
        PacketWriter body = result(payable ? "" : "no order to pay");
        if (payable) {
            String partnerId = "standin";
            String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String pkg = "Sign=WXPay";
            String signed = "appid=" + appId + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid=" + partnerId
                    + "&prepayid=" + prepayId + "&timestamp=" + time;
            // WeChat Pay signs these fields with the merchant's API key appended and gives the
            // sign as uppercase hex MD5 or HMAC-SHA256. Here the sign is the Base64 SHA-256 digest
            // of the fields alone, with no key.
            for (String field : new String[] {partnerId, prepayId, nonce, time, pkg, digest(signed)}) {
                body.writeUTF8WithULEB128Length(field);
            }
        }
        response.writeChunk(NPSdkProtocol.WX_PREPAY_RESP, body.toByteArray());
    }

    /** The pay page of the order id and a new key for it, kept in UserStore.webPayKeys for the page. */
    private static void webPay(SdkServer.Request request, PacketWriter response) throws Exception {
        if (request.sessionUser(response, NPSdkProtocol.WEB_PAY_RESP) == null) {
            return;
        }
        String orderId = request.body.readUTF8AsStringWithULEB128Length();
        long payType = request.body.readU32();
        PacketWriter body = result(orderId.isEmpty() ? "no order id" : "");
        if (!orderId.isEmpty()) {
            String key = UUID.randomUUID().toString();
            request.users.webPayKeys.put(orderId, key);
            body.writeUTF8WithULEB128Length("http://" + request.headers.getFirst("Host") + "/payserver/webpay?orderId="
                    + URLEncoder.encode(orderId, "UTF-8") + "&payType=" + payType);
            body.writeUTF8WithULEB128Length(key);
        }
        response.writeChunk(NPSdkProtocol.WEB_PAY_RESP, body.toByteArray());
    }

    /** U8 result (0 when msg is empty, else 1) and S msg. */
    private static PacketWriter result(String msg) {
        return SdkServer.result(msg.isEmpty() ? 0 : 1, msg);
    }

    /** The Base64 SHA-256 digest of the text. */
    private static String digest(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }
}
