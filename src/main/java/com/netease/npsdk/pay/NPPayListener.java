package com.netease.npsdk.pay;

/**
 * The game's pay listener: one paySuccess or payFail per order (code 3: failure).
 */
public interface NPPayListener {
    void paySuccess(String msg);

    void payFail(int code, String msg);
}
