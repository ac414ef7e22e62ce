/*
 * Stand-in for the SDK's server: the login and pay configuration it gives at init.
 */
package sdkserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration that the account-agent api "config" (a GET) answers, one per server; tests
 * change its fields before the SDK loads it (SdkServerRule.config()). The answer is a JSON object:
 * loginTypes and payTypes (arrays of ints), mType, silentLogin (0/1), floatView, region,
 * privacyFlag, isWestern, isRealNameAuth, privacyUrl, privacyVersion, agreementUrl,
 * agreementVersion, announcementType, announcementVersion, announcementUrl.
 */
public final class SdkConfig {
    /** Guest, Google, Facebook, WeChat, phone, email. */
    public int[] loginTypes = {5, 9, 8, 7, 1, 3};
    /** Google, WeChat, Smart2Pay Alipay, and 14 (a web pay). */
    public int[] payTypes = {12, 5, 1001, 14};
    /** Login screen of the active mode: 0 phone, 1 and 2 third-party, 3 account. */
    public int mType;
    public boolean silentLogin;
    /** 0: the float view is on. */
    public int floatView;
    public int region;
    public int privacyFlag;
    public int isWestern = 1;
    public int isRealNameAuth;
    public String privacyUrl = "";
    public long privacyVersion;
    public String agreementUrl = "";
    public long agreementVersion;
    /** 0 none, 1 once a day, 2 always, 3 until closed for good. */
    public int announcementType;
    public long announcementVersion = -1;
    public String announcementUrl = "";

    static void register() {
        SdkServer.onApi("config", request -> request.config.toJson());
    }

    String toJson() throws JSONException {
        return new JSONObject()
                .put("loginTypes", array(loginTypes))
                .put("payTypes", array(payTypes))
                .put("mType", mType)
                .put("silentLogin", silentLogin ? 1 : 0)
                .put("floatView", floatView)
                .put("region", region)
                .put("privacyFlag", privacyFlag)
                .put("isWestern", isWestern)
                .put("isRealNameAuth", isRealNameAuth)
                .put("privacyUrl", privacyUrl)
                .put("privacyVersion", privacyVersion)
                .put("agreementUrl", agreementUrl)
                .put("agreementVersion", agreementVersion)
                .put("announcementType", announcementType)
                .put("announcementVersion", announcementVersion)
                .put("announcementUrl", announcementUrl)
                .toString();
    }

    private static JSONArray array(int[] values) {
        JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        return array;
    }
}
