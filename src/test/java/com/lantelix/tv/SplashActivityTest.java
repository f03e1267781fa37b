/*
 * Runs the splash activity against the reset backend and inspects the first intent it starts. The
 * launch helper keeps the shadow in a field so a test can look for further started activities.
 * Tests cover a guest launch that stores the server's tokens, maintenance mode passing the
 * server's message through unchanged, and metadata missing a required field being flagged while
 * home still opens.
 */
package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lantelix.tv.home.MaintenanceActivity;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** The launch loads the metadata from the server, stores it, and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    /**
     * Set by launch, so it stays null in a test until launch runs.
     */
    private ShadowActivity splash;

    /** The first screen that the splash opens. */
    private Intent launch() {
        splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        // peek waited without consuming; this call consumes the intent, so a later call sees only
        // activities started after it.
        return splash.getNextStartedActivity();
    }

    @Test
    public void guestLaunchStoresTheServersTokensAndOpensHome() {
        Intent next = launch();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("y", next.getStringExtra("fromSplash"));
        BackendServer.User guest = onlyGuest();
        // Storing the token may finish after the next screen has started, hence the wait.
        waitUntil(() -> guest.token.equals(AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "")));
        // The refresh token is checked without a wait, once the access token is present.
        assertEquals(guest.refreshToken, AppConstants.sharedPrefs.getString(AppConstants.refreshTokenKey, ""));
        assertEquals("y", AppConstants.sharedPrefs.getString("metaDataPresent", ""));
    }

    @Test
    public void maintenanceModeOpensTheMaintenanceScreenWithTheServersMessage() throws Exception {
        // The message carries HTML tags, and the intent must pass them on exactly as the server
        // sent them.
        backend.settings.put("maintenance_mode", true).put("msg", "Back at <b>noon</b>");

        Intent next = launch();

        assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Back at <b>noon</b>", next.getStringExtra("message"));
        // After the maintenance screen, the splash must start nothing else.
        assertNull("nothing opens over the maintenance notice", splash.getNextStartedActivity());
    }

    @Test
    public void metadataWithoutARequiredFieldIsMarkedMissingAndHomeStillOpens() {
        // Removing the reporting entry leaves the metadata without a required field.
        backend.settings.remove("reporting");

        Intent next = launch();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The n flag may be written after home opens, so it is waited for.
        waitUntil(() -> "n".equals(AppConstants.sharedPrefs.getString("metaDataPresent", "")));
        // Called for its assertion that exactly one guest exists.
        onlyGuest();
    }

    /** The one guest the server issued tokens to in this test. */
    private static BackendServer.User onlyGuest() {
        // Exactly one user shows the launch asked for a guest only once.
        assertEquals(1, backend.users.size());
        return backend.users.values().iterator().next();
    }
}
