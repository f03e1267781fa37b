/*
 * Gives tests a signed-in app user and other users on the shared backend, and calls the server's
 * HTTP API directly. launchSignedIn runs the splash until the guest's token is stored, then marks
 * that server user logged in. It writes the same id and names into the app's preferences and into
 * the Firebase users node. uploadProfilePicture asks for a signed upload URL, PUTs the bytes
 * there, reports success and then sets the picture. Each POST carries the user's bearer token.
 */
package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.database.FirebaseDatabase;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.BackendServer;

/** Starts the app as a user who is signed in: the splash gets a guest, who then logs in as login does. */
public final class SocialTestSupport {

    private SocialTestSupport() {
    }

    /** Launches the app and signs its user in with the given names; returns the server's user. */
    public static BackendServer.User launchSignedIn(String username, String firstName, String lastName) throws JSONException {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        // Consumes the started intent so later checks on this shadow start from what comes next.
        splash.getNextStartedActivity();
        // Relies on the splash's guest being the only server user after a reset.
        BackendServer.User user = backend.users.values().iterator().next();
        // The server user exists before the app has stored its token, so the wait ends only once
        // the stored authTokenKey matches.
        waitUntil(() -> user.token.equals(AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "")));
        user.loggedIn = true;
        user.profile.put("username", username).put("firstName", firstName).put("lastName", lastName);
        // Mirrors the server profile in the preferences, so the app and server agree on the user's
        // id and names.
        AppConstants.sharedPrefs.edit()
                .putString(AppConstants.userIdKey, user.userId)
                .putBoolean(AppConstants.isLoggedInKey, true)
                .putString(AppConstants.USERNAME, username)
                .putString(AppConstants.FIRST_NAME, firstName)
                .putString(AppConstants.LAST_NAME, lastName)
                .putBoolean(AppConstants.hasChatKey, true)
                .commit();
        AppConstants.currentUserId = user.userId;
        // Login keeps the user's public record in the database.
        FirebaseDatabase.getInstance().getReference().child("users").child(user.userId)
                .setValue(new UserModel(firstName, lastName, "", username));
        return user;
    }

    /** Gives the user a profile picture through the server's upload API, as the profile editor does. */
    public static String uploadProfilePicture(BackendServer.User user, byte[] png) throws Exception {
        // resourceMap asks for one file under the key profile_pic with the extension jpg; the same
        // key is read back from the grant and the status answer.
        JSONObject grant = post("/upload/urls", user, new JSONObject().put("resourceMap", new JSONObject().put("profile_pic", "jpg")));
        JSONObject file = grant.getJSONArray("uploadFiles").getJSONObject(0);
        // The PUT goes to the signed URL as given, without the bearer header.
        HttpURLConnection put = (HttpURLConnection) new URL(file.getString("signedUrl")).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(png);
        }
        // Any status other than 200 stops before success is reported.
        if (put.getResponseCode() != 200) throw new IllegalStateException("upload refused");
        // Reporting success for the transaction id makes the server return the stored file name
        // under profile_pic.
        JSONObject status = post("/upload/status", user, new JSONObject().put("transactionId", grant.getString("transactionId")).put("status", "success"));
        String link = status.getJSONObject("uploadFileNames").getString("profile_pic");
        // The profilePic field of the answer is the link returned to the caller.
        return post("/users/profilePic", user, new JSONObject().put("image_link", link)).getString("profilePic");
    }

    private static JSONObject post(String path, BackendServer.User user, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Requests are authorised as the given user with that user's token.
        connection.setRequestProperty("Authorization", "Bearer " + user.token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an HTTP error status, so a refused request fails
        // the test instead of returning JSON.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Another user the server knows. */
    public static BackendServer.User otherUser(String username, String firstName, String lastName) throws JSONException {
        // The new user gets a server profile only; no token is stored in the app for it.
        BackendServer.User user = backend.newGuest();
        user.loggedIn = true;
        user.profile.put("username", username).put("firstName", firstName).put("lastName", lastName);
        return user;
    }
}
