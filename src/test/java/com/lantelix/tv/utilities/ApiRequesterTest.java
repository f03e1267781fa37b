/*
 * Tests how ApiRequester responds when the backend refuses a token. Setup creates a backend guest,
 * marks it logged in, and writes its token and refresh token into the app preferences, so requests
 * start authenticated. backend.expireTokens makes the current tokens fail, and its flag chooses
 * whether renewal fails too. The callback records the first outcome as "success data" or "failure
 * message", which every test waits on. The last test counts Volley's NetworkDispatcher threads to
 * show that requests reuse one queue.
 */
package com.lantelix.tv.utilities;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.NetworkDispatcher;

import com.lantelix.tv.homePages.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

/** A request whose token the server no longer accepts renews the tokens and is re-sent; a failed renewal logs out. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    /** The screen that sends the requests. */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Null until a callback fires; tests reset it to null between requests so each wait sees a
     * fresh outcome.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public void success(String data) {
            outcome.set("success " + data);
        }

        @Override
        public void failure(String errorMessage) {
            outcome.set("failure " + errorMessage);
        }
    };
    private BackendServer.User user;

    @Before
    public void loggedInUser() throws Exception {
        backend.reset();
        // A single language with id 3, so saving [3] is valid and the list later reports it as
        // selected.
        backend.settings.put("lang", new JSONArray().put(new JSONObject().put("id", 3).put("eng_name", "Hindi")));
        user = backend.newGuest();
        user.loggedIn = true;
        // Points the static at this app's preferences before any request reads the token from it.
        AppConstants.sharedPrefs = AppHelper.getPreferences(app);
        AppConstants.sharedPrefs.edit().putBoolean(AppConstants.isLoggedInKey, true)
                .putString(AppConstants.tokenKey, user.token).putString(AppConstants.refreshTokenKey, user.refreshToken).commit();
    }

    @Test
    public void anExpiredAccessTokenIsRenewedAndTheRequestResent() throws Exception {
        // false leaves renewal working, so the refused request should be renewed and sent again.
        backend.expireTokens(user, false);

        ApiRequester.postWithAuth(screen, AppConstants.saveLanguagePreferenceUrl,
                new JSONObject().put("language_ids", new JSONArray().put(3)), callback);

        waitUntil(() -> outcome.get() != null);
        assertEquals("success {\"message\":\"Your language preferences are saved\"}", outcome.get());
        assertEquals("[3]", user.profile.getJSONArray("languages").toString());
        // The stored token equals the user's renewed token, so the renewal was saved locally.
        assertEquals(user.token, AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));

        outcome.set(null);
        // Expiring the tokens again checks that a GET is renewed the same way as the POST.
        backend.expireTokens(user, false);
        ApiRequester.getRequest(screen, AppConstants.languagePreferenceListUrl, null, true, callback);

        waitUntil(() -> outcome.get() != null);
        // substring(8) drops the "success " prefix, leaving the response JSON.
        assertEquals(true, new JSONObject(outcome.get().substring(8)).getJSONArray("languagePreferenceList")
                .getJSONObject(0).getBoolean("is_selected"));
        assertEquals(user.token, AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
    }

    /** A GET that the server still refuses after a good renewal is renewed once, then reported as failed. */
    @Test
    public void aGetStillRefusedAfterARenewalIsReportedOnce() throws Exception {
        // Every call to this path fails with 401, even after a renewal.
        backend.route("/users/blockedList", request -> {
            throw new BackendServer.Failure(401, "Not allowed for this account");
        });

        ApiRequester.getRequest(screen, backend.baseUrl() + "/users/blockedList", null, true, callback);

        waitUntil(() -> outcome.get() != null);
        assertEquals("failure Not allowed for this account", outcome.get());
        // Each renewal is one /app/metadata call; the trailing space excludes longer paths. A
        // count of 1 means the retried request was not renewed again.
        assertEquals(1, backend.calls.stream().filter(call -> call.startsWith("/app/metadata ")).count());
    }

    @Test
    public void aRefusedRenewalLogsOutAndOpensHomeAsAGuest() throws Exception {
        // true makes the renewal fail as well.
        backend.expireTokens(user, true);

        ApiRequester.postWithAuth(screen, AppConstants.saveLanguagePreferenceUrl,
                new JSONObject().put("language_ids", new JSONArray().put(3)), callback);

        // Logging out starts HomeActivity from the screen that sent the request.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(true, home.getBooleanExtra("logout", false));
        assertFalse(AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, true));
        String guestToken = AppConstants.sharedPrefs.getString(AppConstants.tokenKey, "");
        // A new guest session is stored, which must differ from the user who was logged out.
        BackendServer.User guest = backend.userForToken(guestToken);
        assertNotEquals(user, guest);
        assertFalse(guest.loggedIn);
        assertNull("the request is dropped, not reported", outcome.get());
        // The save never reached the server, so the profile has no languages.
        assertFalse(user.profile.has("languages"));
    }

    /** Requests share the app's queue: sending more of them starts no more request threads. */
    @Test
    public void requestsStartNoNewRequestThreads() throws Exception {
        ApiRequester.getRequest(screen, AppConstants.languagePreferenceListUrl, null, true, callback);
        waitUntil(() -> outcome.get() != null);
        // Measured after one request, so the queue's threads already exist before the baseline is
        // taken.
        long threads = requestThreads();

        for (int i = 0; i < 3; i++) {
            outcome.set(null);
            ApiRequester.getRequest(screen, AppConstants.languagePreferenceListUrl, null, true, callback);
            waitUntil(() -> outcome.get() != null);
            outcome.set(null);
            // Mixing GETs and POSTs shows that both kinds go through the shared queue.
            ApiRequester.postRequest(screen, AppConstants.appMetadataUrl, new JSONObject(), callback);
            waitUntil(() -> outcome.get() != null);
        }

        assertEquals(threads, requestThreads());
    }

    private static long requestThreads() {
        // Only live NetworkDispatcher threads count. Volley starts a set of them for each queue,
        // so a new queue per request would raise the count.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher && thread.isAlive()).count();
    }
}
