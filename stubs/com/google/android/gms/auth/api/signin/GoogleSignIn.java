// Stand-in for Google Play services auth (not the real library): sign-in clients, and the account that a sign-in intent carries.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Status code of a sign-in that ended without an account. */
    static final int SIGN_IN_CANCELLED = 12501;
    /** Extra of the sign-in intent (and so of its result) that holds the signed-in account. */
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = accountOf(data);
        // Any intent without an account fails with 12501 here; Play services reads the status the
        // result intent carries, so other failures appear there.
        return account != null ? new Task<>(account, null)
                : new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_CANCELLED));
    }

    public static GoogleSignInAccount accountOf(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
    }
}
