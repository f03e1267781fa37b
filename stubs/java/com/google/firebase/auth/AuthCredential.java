// Stand-in for Firebase Auth's AuthCredential: the tokens a provider's sign-in gave.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String idToken;
    final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
