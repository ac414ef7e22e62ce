// Stand-in for the Facebook SDK (not the real library): a login goes through and answers the last registered callback, on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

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

    /**
     * Permissions are ignored and nothing is shown; Facebook's LoginManager starts a login
     * activity whose result comes back through CallbackManager.onActivityResult and may end in
     * onCancel or onError, which this never calls.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment.getActivity());
    }

    /**
     * The app id is the package name, and the user id is made from it, so one app always logs in
     * the same user; the token is "userId:n", n counting the logins.
     */
    private synchronized void logIn(Context context) {
        if (callback == null) {
            return;
        }
        final FacebookCallback<LoginResult> callback = this.callback;
        final String appId = context.getPackageName();
        final String userId = Long.toString(appId.hashCode() & 0xffffffffL);
        final int login = ++logins;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken(userId + ":" + login, appId);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
