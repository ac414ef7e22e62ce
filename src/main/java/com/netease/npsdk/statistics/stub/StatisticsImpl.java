/*
 * Stub statistics sink that writes login events to the log only, reached through the public static
 * instance.
 */
package com.netease.npsdk.statistics.stub;

import com.netease.npsdk.utils.LogHelper;

/**
 * The SDK's stub statistics: events are only logged.
 */
public class StatisticsImpl {
    public static StatisticsImpl instance = new StatisticsImpl();

    public void login(String json) {
        LogHelper.log("statistics login " + json);
    }
}
