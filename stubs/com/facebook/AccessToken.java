// Stand-in for the Facebook SDK (not the real library): a login's token (app id, token string); the current one is kept until logout.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String applicationId;
    private final String token;

    /**
     * Has no user id or expiry; Facebook's AccessToken carries getUserId() and getExpires().
     */
    public AccessToken(String token, String applicationId) {
        this.token = token;
        this.applicationId = applicationId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getToken() {
        return token;
    }
}
