/*
 * Drives the account settings screen under Robolectric against the shared backend server. Setup
 * runs the splash until the server has issued a session token, then marks that server user and the
 * app's stored preferences as logged in. Each test opens the screen with the two verified flags as
 * extras and acts on its views. It then checks the alert text the screen shows and the server-side
 * profile or the stored preferences. The logout test also builds the splash from the intent the
 * screen started, and checks that a different user, not logged in, receives the new token.
 */
package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.utilities.AppConstants;
import com.truecaller.android.sdk.TruecallerSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * The account settings, opened as the profile's settings icon opens them, link an
 * email and a phone number on the server, and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private BackendServer.User user;

    @Before
    public void signedInUser() {
        // The backend is one static instance used by every test class, so it is reset first;
        // otherwise users and settings from earlier tests would still be there.
        backend.reset();
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        // The session the server issued is stored (the splash may move on before that).
        waitUntil(() -> backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, "")) != null);
        // Once the wait has passed, the stored token is read again outside the lambda to get the
        // user that holds it.
        user = backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
        // Both the server record and the app's stored flag are set, so the session reads as logged
        // in on either side.
        user.loggedIn = true;
        AppConstants.sharedPrefs.edit().putBoolean(AppConstants.isLoggedInKey, true).commit();
    }

    /** The screen as My profile's settings icon starts it. */
    private AccountSettingActivity open(boolean emailVerified, boolean mobileVerified) {
        // The two booleans travel as the extras emailverified and mobileverified; each test passes
        // false for the side it links.
        Intent intent = new Intent(app, AccountSettingActivity.class)
                .putExtra("emailverified", emailVerified).putExtra("mobileverified", mobileVerified);
        return Robolectric.buildActivity(AccountSettingActivity.class, intent).setup().get();
    }

    /** Waits for the alert that tells the server's answer, and closes it. */
    private void closeAlert(AccountSettingActivity screen, String message) {
        // The wait requires a shown dialog that contains a tv_txt view, so a dialog without that
        // view, such as one still open from an earlier step, is not read as the alert.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_txt) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) alert.findViewById(R.id.tv_txt)).getText().toString());
        alert.findViewById(R.id.btn_exit).performClick();
        // Closing the alert with btn_exit must also finish the settings screen, which isFinishing
        // shows right after the click.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmailIsLinkedOnTheServer() {
        // Email unverified and mobile verified, so the email field is the one this test fills.
        AccountSettingActivity screen = open(false, true);

        ((EditText) screen.findViewById(R.id.edt_email)).setText("asha@example.org");
        screen.findViewById(R.id.iv_next).performClick();

        closeAlert(screen, "We will get back to you to verify this email ID for your account");
        // optString yields an empty string when the key is absent, so a link that never reached
        // the server fails as a mismatch rather than an exception.
        assertEquals("asha@example.org", user.profile.optString("email"));
    }

    @Test
    public void aPhoneNumberIsLinkedWithTheCodeSentToIt() {
        TruecallerSDK.setUserProfile(null);
        // The phone-related permissions are granted before the screen opens, so no permission
        // request stops the flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE);
        AccountSettingActivity screen = open(true, false);

        screen.findViewById(R.id.ll_mobileverify).performClick();
        Dialog phoneDialog = ShadowDialog.getLatestDialog();
        ((EditText) phoneDialog.findViewById(R.id.phone_dialog)).setText("9123456780");
        // The same dialog serves both steps: the first submit sends the number, the test waits
        // until six characters have been filled into et_otp, and the second submit sends that
        // code.
        phoneDialog.findViewById(R.id.submit).performClick();
        EditText code = phoneDialog.findViewById(R.id.et_otp);
        waitUntil(() -> code.getText().length() == 6);
        phoneDialog.findViewById(R.id.submit).performClick();

        closeAlert(screen, "Your phone number 9123456780 is now linked to your account");
        assertEquals("9123456780", user.profile.optString("phoneNumber"));
        // Besides the server profile, the app keeps a local mobile-linked flag, which must now be
        // true.
        assertTrue(AppConstants.sharedPrefs.getBoolean(AppConstants.mobileLinkedKey, false));
    }

    @Test
    public void logoutClearsTheSessionAndTheSplashStartsAGuestOne() {
        AccountSettingActivity screen = open(true, false);

        screen.findViewById(R.id.logout_btn).performClick();
        // Logout asks for confirmation first; btn_yes on the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppConstants.sharedPrefs.getBoolean(AppConstants.isLoggedInKey, false));
        // The token key must be removed outright, not just emptied, since contains is checked.
        assertFalse(AppConstants.sharedPrefs.contains(AppConstants.tokenKey));
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class, next).setup().get());
        waitUntil(() -> backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, "")) != null);
        BackendServer.User guest = backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
        // The new token belongs to a different server user, and that user is not logged in, so
        // logout led to a fresh guest session.
        assertNotEquals(user, guest);
        assertFalse(guest.loggedIn);
    }
}
