// Stand-in for FirebaseAuth: signs in from what the sign-in gave (a custom token from the backend, or a Google ID token); no fixed user.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The uid is the token's "uid" claim when it is a JWT, else a digest of the token. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.trim().isEmpty()) return Tasks.forException(new FirebaseAuthException("The custom token is empty"));
        String uid = claim(token, "uid");
        return signIn(uid != null ? uid : digest(token.trim()));
    }

    /** The uid is made from the Google ID token: its "sub" claim, or a digest of it. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String idToken = credential == null ? null : credential.idToken;
        if (idToken == null || idToken.isEmpty()) return Tasks.forException(new FirebaseAuthException("The credential has no ID token"));
        String sub = claim(idToken, "sub");
        return signIn(sub != null ? sub : digest(idToken));
    }

    private synchronized Task<AuthResult> signIn(String uid) {
        currentUser = new FirebaseUser(uid);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    private static String claim(String jwt, String name) {
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String value = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString(name, "");
            return value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 14; i++) out.append(String.format("%02x", hash[i]));
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
