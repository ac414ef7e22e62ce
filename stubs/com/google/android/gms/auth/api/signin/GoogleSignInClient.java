// Stand-in for Google Play services auth (not the real library): the sign-in intent carries the signed-in account, so returning it as the activity result completes the sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** Sign-ins made in this process; each one gets a fresh id token. */
    private static int signIns;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The account id is made from the client id, so one client id always signs in the same user;
     * the id token is "accountId:n:clientId", n counting the sign-ins.
     */
    public Intent getSignInIntent() {
        String clientId = options.serverClientId;
        String id = Long.toString(String.valueOf(clientId).hashCode() & 0xffffffffL);
        String idToken;
        synchronized (GoogleSignInClient.class) {
            signIns++;
            // Play services issues a signed JWT as the id token, not this plain text.
            idToken = clientId == null ? null : id + ":" + signIns + ":" + clientId;
        }
        String email = options.scopes.contains("email") ? id + "@example.com" : null;
        GoogleSignInAccount account = new GoogleSignInAccount(id, idToken, email, options.scopes);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(GoogleSignIn.EXTRA_ACCOUNT, account);
    }

    public Task<Void> signOut() {
        // This signs nothing out. Play services clears the cached account.
        return new Task<>(null, null);
    }
}
