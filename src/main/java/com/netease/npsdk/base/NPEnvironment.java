/*
 * Process-wide singleton holding the target server environment. NPConst.init reads it to build
 * every URL, so setServerEnv must run before that.
 */
package com.netease.npsdk.base;

import com.netease.npsdk.utils.LogHelper;

public class NPEnvironment {
    public enum ServerEnv {
        DEV,
        QA,
        FORMAL;
    }

    private ServerEnv serverEnv;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static NPEnvironment instance;

    public static NPEnvironment getInstance() {
        if (instance == null) {
            synchronized (NPEnvironment.class) {
                if (instance == null) {
                    instance = new NPEnvironment();
                }
            }
        }
        return instance;
    }

    private NPEnvironment() {
    }

    public void setServerEnv(ServerEnv serverEnv) {
        this.serverEnv = serverEnv;
    }

    /**
     * An unset value is replaced by FORMAL and a warning is logged. The default is stored, so
     * later calls return FORMAL without logging again.
     */
    public ServerEnv getServerEnv() {
        if (serverEnv == null) {
            serverEnv = ServerEnv.FORMAL;
            LogHelper.log("serverEnv is null , please check it!!!!");
        }
        return serverEnv;
    }
}
