/*
 * Exercises four login paths against the in-process backend: a typed phone number with an SMS
 * code, a wrong code, a Google account and a Truecaller profile. Setup clears the backend and any
 * Truecaller profile and grants phone permissions. It then runs the splash until the server knows
 * the stored session token, and opens the login for a follow action. Each successful path must
 * finish the screen with RESULT_OK and leave the server's user for the stored token logged in.
 * That user's details must also be in the shared preferences and the Firebase current user.
 */
package com.lantelix.tv.user;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import server.BackendServer;

/**
 * An action that needs an account opens the login for a result; without the Truecaller app
 * the user types a number, the code sent by SMS fills in, and the server logs the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private LoginActivity login;
    private EditText codeField;

    @Before
    public void guestAtTheLogin() {
        backend.reset();
        // A null profile makes the Truecaller button fall back to typed entry, which the
        // code-based tests depend on.
        TruecallerSDK.setUserProfile(null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE);
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The splash can move on before the token is saved, so a second wait follows.
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        // The session the server issued is stored (the splash may move on before that).
        waitUntil(() -> backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, "")) != null);
        Intent intent = new Intent(app, LoginActivity.class).putExtra("sources", "FollowUser_ButtonTapped_UserProfileFragment");
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Without the Truecaller app: the user types a number and the code sent to it fills in. */
    private void typeNumberAndReceiveTheCode() {
        // With no shared profile, this tap leads to the fields for typing a name and a number.
        login.findViewById(R.id.truecaller_btn).performClick();
        ((EditText) login.findViewById(R.id.et_fname)).setText("Asha");
        ((EditText) login.findViewById(R.id.et_lname)).setText("Rao");
        ((EditText) login.findViewById(R.id.et_phone)).setText("9876543210");
        // Next asks the server to send a code; the wait below depends on that code being filled
        // into et_otp with no typing.
        login.findViewById(R.id.btn_next).performClick();
        codeField = login.findViewById(R.id.et_otp);
        // Six characters is the full code, so a shorter read could catch it half filled.
        waitUntil(() -> codeField.getText().length() == 6);
    }

    @Test
    public void theCodeThatWasSentLogsTheUserIn() {
        typeNumberAndReceiveTheCode();
        login.findViewById(R.id.btn_submit_otp).performClick();

        // The login finishes itself on success, so isFinishing marks the end of the asynchronous
        // exchange.
        waitUntil(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = AppConstants.sharedPrefs.getString(AppConstants.tokenKey, "");
        BackendServer.User user = backend.userForToken(token);
        // The stored token must belong to a user the server now marks as logged in, with the typed
        // number on its profile.
        assertTrue(user.loggedIn);
        assertEquals("9876543210", user.profile.optString("phoneNumber"));
        assertEquals(user.refreshToken, AppConstants.sharedPrefs.getString(AppConstants.refreshTokenKey, ""));
        assertEquals(user.userId, AppConstants.sharedPrefs.getString(AppConstants.USER_ID, ""));
        assertEquals("Asha", AppConstants.sharedPrefs.getString(AppConstants.FIRST_NAME, ""));
        assertTrue(AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false));
        assertTrue(AppConstants.sharedPrefs.getBoolean(AppConstants.MOBILE_VERIFIED, false));
        // On this path the Firebase uid is the server's user id.
        assertEquals(user.userId, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void aWrongCodeIsRefusedByTheServerAndShown() {
        typeNumberAndReceiveTheCode();
        String sent = codeField.getText().toString();
        // The replacement always differs from the sent code: 000000, unless that was sent, in
        // which case 111111.
        codeField.setText(sent.equals("000000") ? "111111" : "000000");

        login.findViewById(R.id.btn_submit_otp).performClick();

        // The refusal shows only as a toast, so the wait matches its exact text.
        waitUntil(() -> "The verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AppConstants.sharedPrefs.getBoolean(AppConstants.IS_LOGGED_IN, false));
        // No server user is logged in at all, not only the user for the stored token.
        for (BackendServer.User user : backend.users.values()) {
            assertFalse(user.loggedIn);
        }
        // The earlier session token is still stored, so a refused code does not clear the session.
        assertNotEquals("", AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
    }

    @Test
    public void aGoogleAccountLogsInAsTheUserItNames() {
        // URL-safe, with no line wrapping and no padding, which is how a JWT segment is encoded.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String claims = "{\"sub\":\"g-1187\",\"email\":\"asha@example.org\",\"given_name\":\"Asha\",\"family_name\":\"Rao\"}";
        // The ID token has three dot-joined segments, and only the middle one carries the claims
        // checked below.
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".c2ln";
        GoogleSignIn.setSignInAccount(new GoogleSignInAccount("g-1187", "asha@example.org", "Asha Rao", idToken, null));

        login.findViewById(R.id.google_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // The picker is started for a result; answering OK with an empty intent makes the screen
        // use the account set above.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());

        waitUntil(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        BackendServer.User user = backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
        assertEquals("asha@example.org", user.profile.optString("email"));
        assertEquals("Asha", AppConstants.sharedPrefs.getString(AppConstants.FIRST_NAME, ""));
        assertTrue(AppConstants.sharedPrefs.getBoolean(AppConstants.EMAIL_VERIFIED, false));
        // On the Google path the Firebase uid is the Google subject from the claims, not the
        // server's user id.
        assertEquals("g-1187", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void aProfileSharedByTheTruecallerAppLogsInWithItsNumber() throws Exception {
        TrueProfile shared = new TrueProfile.Builder("Meera", "Iyer").build();
        // The payload is the Base64 of a JSON object that carries the number the server should
        // record.
        shared.payload = Base64.encodeToString(
                "{\"phoneNumber\":\"+919000011111\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        StringBuilder signature = new StringBuilder();
        // The signature is the lowercase hex SHA-256 of the payload string, matching
        // signatureAlgorithm SHA256, so payload and signature agree.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(shared.payload.getBytes(StandardCharsets.UTF_8))) {
            signature.append(String.format("%02x", b));
        }
        shared.signature = signature.toString();
        shared.signatureAlgorithm = "SHA256";
        shared.accessToken = "tc-access";
        TruecallerSDK.setUserProfile(shared);

        // With a profile set, the same button logs in at once, with no typed number and no code.
        login.findViewById(R.id.truecaller_btn).performClick();

        waitUntil(() -> login.isFinishing());
        BackendServer.User user = backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
        assertEquals("+919000011111", user.profile.optString("phoneNumber"));
        assertEquals("Meera", AppConstants.sharedPrefs.getString(AppConstants.FIRST_NAME, ""));
        assertEquals(user.userId, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
