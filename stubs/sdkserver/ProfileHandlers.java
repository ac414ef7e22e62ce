/*
 * Stand-in for the SDK's server: the user centre's account-agent calls (third-party binding,
 * personal info) and the avatar list.
 */
package sdkserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Answers the user centre with {"status":200,...} or a refusal {"status":code,"message":...}.
 * The user is the one the x-neshpt-token session was issued to.
 */
final class ProfileHandlers {
    /** NPConst.URER_BIND_ACCOUNT_BINDED: the third-party account belongs to another user. */
    static final int ACCOUNT_BINDED = 20105;
    private static final String AVATAR_URL = "http://api.qa.example/payserver/bs/avatars/";
    static final List<String> AVATARS = Arrays.asList(AVATAR_URL + "1.png", AVATAR_URL + "2.png", AVATAR_URL + "3.png");

    static void register() {
        SdkServer.onApi("/user/bindArchive", ProfileHandlers::bindArchive);
        SdkServer.onApi("/user/updateInfo", ProfileHandlers::updateInfo);
    }

    /** {dynamicAuthCode, channel 7/8/9, platform}: binds the third party's id to the user. */
    private static String bindArchive(SdkServer.Request request) throws JSONException {
        UserStore.User user = request.users.bySession(request.headers.getFirst("x-neshpt-token"));
        if (user == null) {
            return answer(AccountHandlers.SESSION_EXPIRE, "session expired");
        }
        JSONObject body = new JSONObject(request.json);
        int channel = body.getInt("channel");
        if (channel < 7 || channel > 9) {
            return answer(10001, "channel " + channel + " cannot be bound");
        }
        String id = AccountHandlers.thirdPartyId(channel, body.getString("dynamicAuthCode"));
        UserStore.User owner = request.users.find(channel, id);
        if (owner != null && owner != user) {
            return answer(ACCOUNT_BINDED, "This account is already bound to another player");
        }
        request.users.bind(user, channel, id);
        return answer(200, "");
    }

    /** {nickname, avatar}: a nickname is needed; an avatar must be one of the list (or empty). */
    private static String updateInfo(SdkServer.Request request) throws JSONException {
        UserStore.User user = request.users.bySession(request.headers.getFirst("x-neshpt-token"));
        if (user == null) {
            return answer(AccountHandlers.SESSION_EXPIRE, "session expired");
        }
        JSONObject body = new JSONObject(request.json);
        String nickname = body.optString("nickname").trim();
        String avatar = body.optString("avatar");
        if (nickname.isEmpty()) {
            return answer(10000, "nickname missing");
        }
        if (!avatar.isEmpty() && !AVATARS.contains(avatar)) {
            return answer(10001, "unknown avatar");
        }
        user.name = nickname;
        user.avatar = avatar;
        return new JSONObject(answer(200, "")).put("nickname", user.name).put("avatar", user.avatar).toString();
    }

    /** GET NPConst.GET_USER_AVATARS: {"status":200,"avatars":[url, ...]}. */
    static String avatars() throws JSONException {
        return new JSONObject(answer(200, "")).put("avatars", new JSONArray(AVATARS)).toString();
    }

    private static String answer(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message).toString();
    }
}
