// Stand-in for the Facebook SDK (not the real library): a login goes through and answers the last registered callback, on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private int logins;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Each registration replaces the one before. */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    /**
     * The user id is made from the app id, so one app always logs in the same user; the token is
     * "userId:n", n counting the logins.
     */
    private synchronized void logIn() {
        if (callback == null) {
            return;
        }
        final FacebookCallback<LoginResult> callback = this.callback;
        final String appId = FacebookSdk.getApplicationId();
        final String userId = Long.toString(String.valueOf(appId).hashCode() & 0xffffffffL);
        final int login = ++logins;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    callback.onError(new FacebookException("The Facebook SDK has not been initialized"));
                    return;
                }
                AccessToken token = new AccessToken(userId + ":" + login, appId, userId);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
