/*
 * Two process-wide executors: up to three network tasks run at once, while file tasks run one at a
 * time in the order they were submitted.
 */
package com.netease.npsdk.base;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background executors of the SDK: networkIO for server requests, disIO for file work.
 */
public class NPExecutor {
    public static final Executor networkIO = Executors.newFixedThreadPool(3);
    public static final Executor disIO = Executors.newSingleThreadExecutor();
}
