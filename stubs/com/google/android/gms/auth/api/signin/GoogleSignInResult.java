// Stand-in for Google Play services auth (not the real library): a sign-in result, successful when it holds an account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /** The status code: 0 for success, 12501 (sign-in cancelled) without an account. */
    public int getStatus() {
        // Play services returns a Status object from getStatus, not an int.
        return isSuccess() ? 0 : GoogleSignIn.SIGN_IN_CANCELLED;
    }
}
