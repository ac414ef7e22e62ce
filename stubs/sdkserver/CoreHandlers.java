/*
 * Stand-in for the SDK's server: logout, switch account, real name, role, anti-addiction and gift
 * code.
 */
package sdkserver;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.PacketWriter;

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
    }

    /** The session stays valid: a guest logs in again with it. */
    private static void logout(SdkServer.Request request, PacketWriter response) {
        if (request.sessionUser(response, NPSdkProtocol.LOGOUT_RESP) != null) {
            SdkServer.answer(response, NPSdkProtocol.LOGOUT_RESP, 0, "");
        }
    }

    /**
     * Needs a name and an 18-character ID number (17 digits, then a digit or X) whose characters
     * 7 to 14 are the birth date; the user is then verified, and adult from 18 years on.
     */
    private static void realName(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = request.sessionUser(response, NPSdkProtocol.REAL_NAME_RESP);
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
            SdkServer.answer(response, NPSdkProtocol.REAL_NAME_RESP, 2, "name or ID number not valid");
            return;
        }
        user.verified = 1;
        user.adult = birth.plusYears(18).isAfter(LocalDate.now()) ? 0 : 1;
        SdkServer.answer(response, NPSdkProtocol.REAL_NAME_RESP, 0, "");
    }

    private static void submitRole(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = request.sessionUser(response, NPSdkProtocol.SUBMIT_ROLE_RESP);
        if (user != null) {
            String roleId = request.body.readUTF8AsStringWithULEB128Length();
            String roleName = request.body.readUTF8AsStringWithULEB128Length();
            long level = request.body.readU32();
            String serverId = request.body.readUTF8AsStringWithULEB128Length();
            user.roles.put(serverId + ":" + roleId, roleName + ":" + level);
            SdkServer.answer(response, NPSdkProtocol.SUBMIT_ROLE_RESP, 0, "");
        }
    }

    private static void antiAddiction(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = request.sessionUser(response, NPSdkProtocol.ANTI_ADDICTION_RESP);
        if (user != null) {
            PacketWriter body = SdkServer.result(0, "");
            body.writeU8(user.verified);
            body.writeU8(user.adult);
            response.writeChunk(NPSdkProtocol.ANTI_ADDICTION_RESP, body.toByteArray());
        }
    }

    private static void giftCode(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = request.sessionUser(response, NPSdkProtocol.GIFT_CODE_RESP);
        if (user == null) {
            return;
        }
        String code = request.body.readUTF8AsStringWithULEB128Length();
        String gift = request.users.gift(code);
        if (gift == null) {
            SdkServer.answer(response, NPSdkProtocol.GIFT_CODE_RESP, 2, "no such gift code");
        } else if (!user.giftCodes.add(code)) {
            SdkServer.answer(response, NPSdkProtocol.GIFT_CODE_RESP, 3, "gift code already used");
        } else {
            SdkServer.answer(response, NPSdkProtocol.GIFT_CODE_RESP, 0, gift);
        }
    }
}
