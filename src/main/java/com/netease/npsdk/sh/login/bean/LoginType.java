/*
 * Wraps one id from the config's "loginTypes" array; LoginInfo creates one per entry.
 */
package com.netease.npsdk.sh.login.bean;

/**
 * A login type the configuration offers: 1 phone, 2 phone and password, 3 email, 5 guest,
 * 7 WeChat, 8 Facebook, 9 Google (0 more, -2 custom login).
 */
public class LoginType {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
