package com.netease.npsdk.protocol;

/**
 * Chunk tags of the SDK's binary protocol (see ComReq for the framing). A request chunk is answered
 * by its response chunk; LOGIN_REQ and AUTO_LOGIN_REQ are both answered by LOGIN_RESP.
 */
public class NPSdkProtocol {
    /** U8 type, S account, S credential. */
    public static final int LOGIN_REQ = 101;
    /**
     * U16 result, S msg, S userName, U64 userId, S sessionId, U64 expireAt, U16 verified, S ticket,
     * S account, S avatar, U16 adult, S userTag, U16 hasPswd, S country, S maskAccount; every field
     * is sent even when result is not 0.
     */
    public static final int LOGIN_RESP = 102;
    /** U64 userId, S sessionId. */
    public static final int AUTO_LOGIN_REQ = 103;

    /** U8 type, S account. */
    public static final int GET_VERIFY_CODE_REQ = 111;
    /** U8 result, S msg, U8 resend interval in seconds, U8 havePass. */
    public static final int GET_VERIFY_CODE_RESP = 112;

    /** S sessionId. */
    public static final int HAS_WELSALIX_ACCOUNT_REQ = 121;
    /** U8 result, S msg, then if result is 0: U16 hasWelsalix. */
    public static final int HAS_WELSALIX_ACCOUNT_RESP = 122;
    /** S sessionId. */
    public static final int GET_BOUND_ACCOUNT_REQ = 123;
    /** U8 result, S msg, then if result is 0: U16 n, n x (U32 type, U32 status). */
    public static final int GET_BOUND_ACCOUNT_RESP = 124;

    /** S sessionId; the user logs out. */
    public static final int LOGOUT_REQ = 131;
    /** U8 result, S msg; answers LOGOUT_REQ and SWITCH_ACCOUNT_REQ. */
    public static final int LOGOUT_RESP = 132;
    /** S sessionId; the user leaves to log in with another account. */
    public static final int SWITCH_ACCOUNT_REQ = 133;
    /** S sessionId, S name, S mobile, S idNum. */
    public static final int REAL_NAME_REQ = 135;
    /** U8 result, S msg. */
    public static final int REAL_NAME_RESP = 136;
    /** S sessionId, S roleId, S roleName, U32 roleLevel, S serverId, S serverName. */
    public static final int SUBMIT_ROLE_REQ = 137;
    /** U8 result, S msg. */
    public static final int SUBMIT_ROLE_RESP = 138;
    /** S sessionId. */
    public static final int ANTI_ADDICTION_REQ = 139;
    /** U8 result, S msg, then if result is 0: U8 verified, U8 adult. */
    public static final int ANTI_ADDICTION_RESP = 140;
    /** S sessionId, S code. */
    public static final int GIFT_CODE_REQ = 141;
    /** U8 result, S msg (the gift when result is 0). */
    public static final int GIFT_CODE_RESP = 142;

    /** Extra chunk of a pay request; layout in OrderInfoChunkBuilder. */
    public static final int ORDER_INFO = 201;
}
