/*
 * Stand-in for the SDK's server: the login, auto-login, verify-code and bound-account requests.
 */
package sdkserver;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.PacketWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the account requests of ComReq with the layouts in NPSdkProtocol.
 */
final class AccountHandlers {
    static final int SESSION_EXPIRE = NPConst.USER_LOGIN_SESSION_EXPIRE;
    private static final int TOKEN_VALIDATION_FAILED = NPConst.URS_TOKEN_VALIDATION_FAILED;
    private static final int RESEND_SECONDS = 60;
    private static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;
    /** Types that GET_BOUND_ACCOUNT lists: phone, email, WeChat, Facebook, Google. */
    private static final int[] BINDABLE_TYPES = {1, 3, 7, 8, 9};

    static void register() {
        SdkServer.onPacket(NPSdkProtocol.LOGIN_REQ, AccountHandlers::login);
        SdkServer.onPacket(NPSdkProtocol.AUTO_LOGIN_REQ, AccountHandlers::autoLogin);
        SdkServer.onPacket(NPSdkProtocol.GET_VERIFY_CODE_REQ, AccountHandlers::verifyCode);
        SdkServer.onPacket(NPSdkProtocol.HAS_WELSALIX_ACCOUNT_REQ, AccountHandlers::hasWelsalixAccount);
        SdkServer.onPacket(NPSdkProtocol.GET_BOUND_ACCOUNT_REQ, AccountHandlers::boundAccounts);
    }

    /**
     * Type 5 (guest): the user whose session is the credential (a guest's kept password), else a new
     * user. Types 7, 8, 9: the user of the third party's id, made on first sight. Type 1 (phone and
     * verify code): only the code sent to the number logs in, to its user or, for a new number, a new
     * user. Types 2 and 3: the account's user, made on first sight with the password; a known account
     * needs its password or verify code.
     */
    private static void login(SdkServer.Request request, PacketWriter response) throws JSONException {
        int type = request.body.readU8();
        String account = request.body.readUTF8AsStringWithULEB128Length();
        String credential = request.body.readUTF8AsStringWithULEB128Length();
        UserStore users = request.users;
        UserStore.User user;
        if (type == 5) {
            user = users.bySession(credential);
            if (user == null) {
                user = users.newUser();
            }
        } else if (type >= 7 && type <= 9) {
            String id = thirdPartyId(type, credential);
            user = users.find(type, id);
            if (user == null) {
                user = users.newUser();
                users.bind(user, type, id);
            }
        } else {
            boolean code = users.isVerifyCode(account, credential);
            user = users.find(type, account);
            if (user == null && (code || type != 1)) {
                user = users.newUser();
                users.bind(user, type, account);
                user.password = code ? "" : credential;
            } else if (!code && (type == 1 || user.password.isEmpty() || !credential.equals(user.password))) {
                loginResp(response, TOKEN_VALIDATION_FAILED, "wrong password or verify code", new UserStore.User(0), "");
                return;
            }
        }
        loginResp(response, 0, "", user, users.issueSession(user));
    }

    /** A user id with a session issued to that user logs in again; anything else is refused. */
    private static void autoLogin(SdkServer.Request request, PacketWriter response) {
        long userId = request.body.readU64();
        String session = request.body.readUTF8AsStringWithULEB128Length();
        UserStore.User user = request.users.bySession(session);
        if (user == null || user.id != userId) {
            loginResp(response, SESSION_EXPIRE, "session expired", new UserStore.User(0), "");
        } else {
            loginResp(response, 0, "", user, session);
        }
    }

    private static void verifyCode(SdkServer.Request request, PacketWriter response) {
        request.body.readU8(); // phone or email: the account itself tells
        String account = request.body.readUTF8AsStringWithULEB128Length();
        PacketWriter body;
        if (account.isEmpty()) {
            body = SdkServer.result(1, "account missing");
            body.writeU8(0);
            body.writeU8(0);
        } else {
            request.users.verifyCode(account);
            UserStore.User user = request.users.find(1, account);
            body = SdkServer.result(0, "");
            body.writeU8(RESEND_SECONDS);
            body.writeU8(user != null && !user.password.isEmpty() ? 1 : 0);
        }
        response.writeChunk(NPSdkProtocol.GET_VERIFY_CODE_RESP, body.toByteArray());
    }

    private static void hasWelsalixAccount(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = request.sessionUser(response, NPSdkProtocol.HAS_WELSALIX_ACCOUNT_RESP);
        if (user != null) {
            PacketWriter body = SdkServer.result(0, "");
            body.writeU16(user.account().isEmpty() ? 0 : 1);
            response.writeChunk(NPSdkProtocol.HAS_WELSALIX_ACCOUNT_RESP, body.toByteArray());
        }
    }

    private static void boundAccounts(SdkServer.Request request, PacketWriter response) {
        UserStore.User user = request.sessionUser(response, NPSdkProtocol.GET_BOUND_ACCOUNT_RESP);
        if (user != null) {
            PacketWriter body = SdkServer.result(0, "");
            body.writeU16(BINDABLE_TYPES.length);
            for (int type : BINDABLE_TYPES) {
                body.writeU32(type);
                body.writeU32(user.bindings.containsKey(type) ? 1 : 0);
            }
            response.writeChunk(NPSdkProtocol.GET_BOUND_ACCOUNT_RESP, body.toByteArray());
        }
    }

    /**
     * The third party's user id: its token up to the first ':' (the sign-in stand-ins make tokens
     * "id:n..."). WeChat sends its code; Facebook {"appId","code"}; Google {"clientId","idToken"}.
     */
    static String thirdPartyId(int type, String credential) throws JSONException {
        String token = type == 7 ? credential : new JSONObject(credential).getString(type == 8 ? "code" : "idToken");
        int colon = token.indexOf(':');
        return colon < 0 ? token : token.substring(0, colon);
    }

    /** The full LOGIN_RESP layout; a refusal sends user 0 and an empty session. */
    private static void loginResp(PacketWriter response, int result, String msg, UserStore.User user, String session) {
        PacketWriter body = new PacketWriter();
        body.writeU16(result);
        body.writeUTF8WithULEB128Length(msg);
        body.writeUTF8WithULEB128Length(user.name);
        body.writeU64(user.id);
        body.writeUTF8WithULEB128Length(session);
        body.writeU64(session.isEmpty() ? 0 : System.currentTimeMillis() + SESSION_MILLIS);
        body.writeU16(user.verified);
        body.writeUTF8WithULEB128Length(session);
        body.writeUTF8WithULEB128Length(user.account());
        body.writeUTF8WithULEB128Length(user.avatar);
        body.writeU16(user.adult);
        body.writeUTF8WithULEB128Length(user.userTag);
        body.writeU16(user.password.isEmpty() ? 0 : 1);
        body.writeUTF8WithULEB128Length(user.country);
        body.writeUTF8WithULEB128Length(mask(user.account()));
        response.writeChunk(NPSdkProtocol.LOGIN_RESP, body.toByteArray());
    }

    /** The account with its middle hidden, e.g. "13800001234" as "13*******34". */
    private static String mask(String account) {
        return account.length() <= 4 ? account
                : account.substring(0, 2) + "*".repeat(account.length() - 4) + account.substring(account.length() - 2);
    }
}
