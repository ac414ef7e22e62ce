/*
 * Stand-in for the SDK's server: the account-agent calls of the session's user (region, login
 * report, third-party binding, personal info) and the avatar list.
 */
package sdkserver;

import com.netease.npsdk.base.NPConst;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Answers the account-agent calls of the user that the x-neshpt-token session was issued to with
 * {"status":200,...} or a refusal {"status":code,"message":...}; an unknown session is refused.
 */
final class ProfileHandlers {
    /** The third-party account belongs to another user. */
    private static final int ACCOUNT_BINDED = NPConst.URER_BIND_ACCOUNT_BINDED;
    private static final String AVATAR_URL = "http://api.qa.example/payserver/bs/avatars/";
    private static final List<String> AVATARS = Arrays.asList(AVATAR_URL + "1.png", AVATAR_URL + "2.png", AVATAR_URL + "3.png");

    private interface UserApi {
        /** Answers the call of user, whose JSON body is body. */
        JSONObject handle(SdkServer.Request request, UserStore.User user, JSONObject body) throws JSONException;
    }

    static void register() {
        onUserApi("/user/setCountry", ProfileHandlers::setCountry);
        onUserApi("uploadInfo", ProfileHandlers::uploadInfo);
        onUserApi("/user/bindArchive", ProfileHandlers::bindArchive);
        onUserApi("/user/updateInfo", ProfileHandlers::updateInfo);
    }

    private static void onUserApi(String api, UserApi handler) {
        SdkServer.onApi(api, request -> {
            UserStore.User user = request.users.bySession(request.headers.getFirst("x-neshpt-token"));
            return (user == null ? answer(AccountHandlers.SESSION_EXPIRE, "session expired")
                    : handler.handle(request, user, new JSONObject(request.json))).toString();
        });
    }

    /** {country}: keeps the region the player chose; the user's later logins answer it. */
    private static JSONObject setCountry(SdkServer.Request request, UserStore.User user, JSONObject body)
            throws JSONException {
        user.country = body.getString("country");
        return answer(200, "");
    }

    /** The login report (ToolUtils.upLoadInfo): the user keeps it. */
    private static JSONObject uploadInfo(SdkServer.Request request, UserStore.User user, JSONObject body)
            throws JSONException {
        user.loginReport = request.json;
        return answer(200, "");
    }

    /** {dynamicAuthCode, channel 7/8/9, platform}: binds the third party's id to the user. */
    private static JSONObject bindArchive(SdkServer.Request request, UserStore.User user, JSONObject body)
            throws JSONException {
        int channel = body.getInt("channel");
        String id = AccountHandlers.thirdPartyId(channel, body.getString("dynamicAuthCode"));
        UserStore.User owner = request.users.find(channel, id);
        if (owner != null && owner != user) {
            return answer(ACCOUNT_BINDED, "This account is already bound to another player");
        }
        request.users.bind(user, channel, id);
        return answer(200, "");
    }

    /** {nickname, avatar}: a nickname is needed; the avatar is one of the list, or empty. */
    private static JSONObject updateInfo(SdkServer.Request request, UserStore.User user, JSONObject body)
            throws JSONException {
        String nickname = body.optString("nickname").trim();
        if (nickname.isEmpty()) {
            return answer(NPConst.COMMON_ERROR_CODE_MISSING_PARAMS, "nickname missing");
        }
        user.name = nickname;
        user.avatar = body.optString("avatar");
        return answer(200, "").put("nickname", user.name).put("avatar", user.avatar);
    }

    /** GET NPConst.GET_USER_AVATARS: {"status":200,"avatars":[url, ...]}. */
    static String avatars() throws JSONException {
        return answer(200, "").put("avatars", new JSONArray(AVATARS)).toString();
    }

    private static JSONObject answer(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }
}
