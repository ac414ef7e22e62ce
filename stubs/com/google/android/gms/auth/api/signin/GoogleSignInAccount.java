// Stand-in for Google Play services auth (not the real library): a signed-in account (id, id token, email, scopes).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoogleSignInAccount implements Parcelable {
    private final String id;
    private final String idToken;
    private final String email;
    private final List<String> scopes;

    GoogleSignInAccount(String id, String idToken, String email, Set<String> scopes) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.scopes = new ArrayList<>(scopes);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    /** No profile is kept. */
    public String getDisplayName() {
        return null;
    }

    /**
     * Always null; Play services gives the profile photo's Uri when the sign-in asked for the
     * profile and the account has one.
     */
    public Uri getPhotoUrl() {
        return null;
    }

    /** Not requested by any option here. */
    public String getServerAuthCode() {
        return null;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public Set<String> getGrantedScopes() {
        return new LinkedHashSet<>(scopes);
    }

    public Set<String> getRequestedScopes() {
        return new LinkedHashSet<>(scopes);
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + id + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(idToken);
        out.writeString(email);
        out.writeStringList(scopes);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            String id = in.readString();
            String idToken = in.readString();
            String email = in.readString();
            List<String> scopes = new ArrayList<>();
            in.readStringList(scopes);
            return new GoogleSignInAccount(id, idToken, email, new LinkedHashSet<>(scopes));
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
