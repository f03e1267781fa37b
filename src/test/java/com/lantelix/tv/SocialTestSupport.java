package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.database.FirebaseDatabase;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** Starts the app as a user who is signed in: the splash gets a guest, who then logs in as login does. */
public final class SocialTestSupport {

    private SocialTestSupport() {
    }

    /** Launches the app and signs its user in with the given names; returns the server's user. */
    public static BackendServer.User launchSignedIn(String username, String firstName, String lastName) throws JSONException {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        splash.getNextStartedActivity();
        BackendServer.User user = backend.users.values().iterator().next();
        waitUntil(() -> user.token.equals(AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "")));
        user.loggedIn = true;
        user.profile.put("username", username).put("firstName", firstName).put("lastName", lastName);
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

    /** Another user the server knows. */
    public static BackendServer.User otherUser(String username, String firstName, String lastName) throws JSONException {
        BackendServer.User user = backend.newGuest();
        user.loggedIn = true;
        user.profile.put("username", username).put("firstName", firstName).put("lastName", lastName);
        return user;
    }
}
