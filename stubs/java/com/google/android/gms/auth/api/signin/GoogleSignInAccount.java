// Stand-in for Google Sign-In's GoogleSignInAccount: made by a run or a test (see GoogleSignIn.setSignInAccount), never fixed.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, String idToken, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    // Renamed members, as the callers use them.

    public String d2() {
        return getId();
    }

    public String e2() {
        return getEmail();
    }

    public String f2() {
        return getDisplayName();
    }

    public String g2() {
        return getId();
    }

    public String h2() {
        return getIdToken();
    }

    public Uri i2() {
        return getPhotoUrl();
    }
}
