package com.lantelix.tv;

import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lantelix.tv.utilities.AppConstants;

import org.robolectric.Robolectric;

/** Runs the app's start (the splash loads the metadata and opens home), as every screen is reached after it. */
public final class StartedApp {
    private StartedApp() {
    }

    /** The screen the splash opened, once the server's tokens are stored. */
    public static Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        waitUntil(() -> !AppConstants.sharedPrefs.getString(AppConstants.authTokenKey, "").isEmpty());
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The screen the given activity started last, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
