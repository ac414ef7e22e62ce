/*
 * Chooses which of two login paths the login call takes.
 */
package com.netease.npsdk.base;

/**
 * How NPSDKHelper.login logs in: the SDK's own login screens, or the game's saved custom login.
 */
public enum NPLoginMode {
    WELSALIX_LOGIN,
    CUSTOM_LOGIN
}
