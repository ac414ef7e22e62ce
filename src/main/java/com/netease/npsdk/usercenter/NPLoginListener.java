/*
 * Callback set the game registers; logout and account switch both arrive at logoutSuccess, told
 * apart by its code and message.
 */
package com.netease.npsdk.usercenter;

/**
 * The game's login listener: the results of login, logout, switch account and the login screens.
 */
public interface NPLoginListener {
    void loginSuccess(NPUserInfo userInfo);

    void loginFail(String msg);

    void logoutSuccess(int code, String msg);

    void changeAccount(NPUserInfo userInfo);

    void loginUiClose();
}
