/*
 * Immutable snapshot of the logged-in user as handed to the game. All four values are fixed at
 * construction and are returned exactly as passed, null included.
 */
package com.netease.npsdk.usercenter;

/**
 * The logged-in user as the game sees it.
 */
public class NPUserInfo {
    private final long userId;
    private final String userName;
    private final String sessionId;
    private final String extend;

    public NPUserInfo(long userId, String userName, String sessionId, String extend) {
        this.userId = userId;
        this.userName = userName;
        this.sessionId = sessionId;
        this.extend = extend;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getExtend() {
        return extend;
    }
}
