/*
 * Stand-in for the SDK's server: the login screens' account-agent call (the player's region).
 */
package sdkserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the login screens' account-agent calls with {"status","message"}.
 */
final class LoginHandlers {
    static void register() {
        SdkServer.onApi("/user/setCountry", LoginHandlers::setCountry);
    }

    /** Keeps the region the player chose on the session's user; its later logins answer it. */
    private static String setCountry(SdkServer.Request request) throws JSONException {
        UserStore.User user = request.users.bySession(request.headers.getFirst("x-neshpt-token"));
        if (user == null) {
            return new JSONObject().put("status", 401).put("message", "session expired").toString();
        }
        user.country = new JSONObject(request.json).getString("country");
        return new JSONObject().put("status", 200).put("message", "").toString();
    }
}
