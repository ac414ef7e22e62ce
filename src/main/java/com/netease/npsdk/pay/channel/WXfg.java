package com.netease.npsdk.pay.channel;

/**
 * WeChat configuration.
 */
public class WXfg {
    /** The WeChat open-platform app id. */
    public static String APPID = "";
}
