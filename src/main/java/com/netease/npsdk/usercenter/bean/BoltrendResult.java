package com.netease.npsdk.usercenter.bean;

/**
 * Messages the SDK reports to the game's listeners.
 */
public class BoltrendResult {
    /** Sent with logoutSuccess code 90881 when the player switches account. */
    public static final String SWITCH_ACCOUNT_MSG = "switch account";
    /** Sent with logoutSuccess code 0 when the game logs the player out. */
    public static final String LOGOUT_MSG = "logout";
}
