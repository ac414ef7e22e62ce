/*
 * Stand-in for the SDK's server: logout, switch account, real name, role, anti-addiction, gift code
 * and the login report.
 */
package sdkserver;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.PacketWriter;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Answers the SDK core's requests of the current user (body: S session first; answer: U8 result,
 * S msg; result 1 "session expired" for an unknown session) with the layouts in NPSdkProtocol.
 */
final class CoreHandlers {
    static void register() {
        SdkServer.onPacket(NPSdkProtocol.LOGOUT_REQ, CoreHandlers::logout);
        SdkServer.onPacket(NPSdkProtocol.SWITCH_ACCOUNT_REQ, CoreHandlers::logout);
        SdkServer.onPacket(NPSdkProtocol.REAL_NAME_REQ, CoreHandlers::realName);
        SdkServer.onPacket(NPSdkProtocol.SUBMIT_ROLE_REQ, CoreHandlers::submitRole);
        SdkServer.onPacket(NPSdkProtocol.ANTI_ADDICTION_REQ, CoreHandlers::antiAddiction);
        SdkServer.onPacket(NPSdkProtocol.GIFT_CODE_REQ, CoreHandlers::giftCode);
        SdkServer.onApi("uploadInfo", CoreHandlers::uploadInfo);
    }

    /** The session stays valid: a guest logs in again with it. */
    private static void logout(SdkServer.Request request, PacketWriter response) {
        if (user(request, response, NPSdkProtocol.LOGOUT_RESP) != null) {
            answer(response, NPSdkProtocol.LOGOUT_RESP, 0, "", null);
        }
    }

    /**
     * Needs a name and an 18-character ID number (17 digits, then a digit or X) whose characters
     * 7 to 14 are the birth date; the user is then verified, and adult from 18 years on.
     */
    private static void realName(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = user(request, response, NPSdkProtocol.REAL_NAME_RESP);
        if (user == null) {
            return;
        }
        String name = request.body.readUTF8AsStringWithULEB128Length();
        request.body.readUTF8AsStringWithULEB128Length(); // the mobile number is not checked
        String idNum = request.body.readUTF8AsStringWithULEB128Length();
        LocalDate birth = null;
        try {
            birth = idNum.matches("\\d{17}[\\dXx]")
                    ? LocalDate.parse(idNum.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) : null;
        } catch (DateTimeParseException e) {
            birth = null;
        }
        if (name.isEmpty() || birth == null) {
            answer(response, NPSdkProtocol.REAL_NAME_RESP, 2, "name or ID number not valid", null);
            return;
        }
        user.verified = 1;
        user.adult = birth.plusYears(18).isAfter(LocalDate.now()) ? 0 : 1;
        answer(response, NPSdkProtocol.REAL_NAME_RESP, 0, "", null);
    }

    private static void submitRole(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = user(request, response, NPSdkProtocol.SUBMIT_ROLE_RESP);
        if (user != null) {
            String roleId = request.body.readUTF8AsStringWithULEB128Length();
            String roleName = request.body.readUTF8AsStringWithULEB128Length();
            long level = request.body.readU32();
            String serverId = request.body.readUTF8AsStringWithULEB128Length();
            user.roles.put(serverId + ":" + roleId, roleName + ":" + level);
            answer(response, NPSdkProtocol.SUBMIT_ROLE_RESP, 0, "", null);
        }
    }

    private static void antiAddiction(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = user(request, response, NPSdkProtocol.ANTI_ADDICTION_RESP);
        if (user != null) {
            answer(response, NPSdkProtocol.ANTI_ADDICTION_RESP, 0, "", new byte[] {(byte) user.verified, (byte) user.adult});
        }
    }

    private static void giftCode(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = user(request, response, NPSdkProtocol.GIFT_CODE_RESP);
        if (user == null) {
            return;
        }
        String code = request.body.readUTF8AsStringWithULEB128Length();
        String gift = request.users.gift(code);
        if (gift == null) {
            answer(response, NPSdkProtocol.GIFT_CODE_RESP, 2, "no such gift code", null);
        } else if (!user.giftCodes.add(code)) {
            answer(response, NPSdkProtocol.GIFT_CODE_RESP, 3, "gift code already used", null);
        } else {
            answer(response, NPSdkProtocol.GIFT_CODE_RESP, 0, gift, null);
        }
    }

    /** The user of the request's token header keeps the report; answers {"code":0}, else 1. */
    private static String uploadInfo(SdkServer.Request request) throws Exception {
        UserStore.User user = request.users.bySession(String.valueOf(request.headers.getFirst("x-neshpt-token")));
        if (user != null) {
            user.loginReport = request.json;
        }
        return new JSONObject().put("code", user == null ? 1 : 0).toString();
    }

    /** The user of the session at the head of the body; else answers result 1 and gives null. */
    private static UserStore.User user(SdkServer.Request request, PacketWriter response, int respTag) {
        UserStore.User user = request.users.bySession(request.body.readUTF8AsStringWithULEB128Length());
        if (user == null) {
            answer(response, respTag, 1, "session expired", null);
        }
        return user;
    }

    /** U8 result, S msg, then the further fields, if any. */
    private static void answer(PacketWriter response, int respTag, int result, String msg, byte[] fields) {
        PacketWriter body = new PacketWriter();
        body.writeU8(result);
        body.writeUTF8WithULEB128Length(msg);
        for (byte field : fields == null ? new byte[0] : fields) {
            body.writeU8(field);
        }
        response.writeChunk(respTag, body.toByteArray());
    }
}
