/*
 * Holds one bindable login type and its bound flag as a plain value pair that callers can build
 * whole or fill through setters.
 */
package com.netease.npsdk.sh.profile.bind;

/**
 * A login type the user can bind and whether it is bound (status 1) or not (0).
 */
public class BindAccountBean {
    private long type;
    /**
     * 1 when the type is bound and 0 when it is not; the bean itself checks neither value.
     */
    private long status;

    public BindAccountBean() {
    }

    public BindAccountBean(long type, long status) {
        this.type = type;
        this.status = status;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }
}
