package com.lantelix.tv.homePages;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lantelix.tv.R;
import com.lantelix.tv.notifications.NotifFragment;
import com.lantelix.tv.profile.MyProfileFragment;
import com.lantelix.tv.videoEditor.VideoEditorActivity;
import com.lantelix.tv.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J10: after the splash the home screen opens with its tabs, and the record button offers the creator's choices. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    private HomeActivity openFromSplash() {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        Intent home = splash.getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    @Test
    public void homeOpensOnTheHomeTabAndTheRecordButtonShowsTheCreatorOptions() {
        HomeActivity home = openFromSplash();

        assertEquals(HomeActivity.HOME_ITEM_ID, home.binding.bottomNavigation.getSelectedItemId());
        assertEquals(HomeActivity.HOME_ITEM_ID, home.binding.bottomNavigation.getMenu().getItem(0).getItemId());
        assertEquals(View.GONE, home.binding.creatorOptionsLayout.getVisibility());

        home.binding.recordButton.performClick();
        assertEquals(View.VISIBLE, home.binding.creatorOptionsLayout.getVisibility());
        assertEquals(View.VISIBLE, home.binding.closeButton.getVisibility());

        home.binding.closeButton.performClick();
        assertEquals(View.GONE, home.binding.creatorOptionsLayout.getVisibility());
        assertEquals(View.VISIBLE, home.binding.recordButton.getVisibility());
    }

    @Test
    public void choosingAnotherTabClosesTheCreatorOptions() {
        HomeActivity home = openFromSplash();
        home.binding.recordButton.performClick();

        home.binding.bottomNavigation.setSelectedItemId(R.id.navigation_profile);

        assertEquals(R.id.navigation_profile, home.binding.bottomNavigation.getSelectedItemId());
        assertEquals(View.GONE, home.binding.creatorOptionsLayout.getVisibility());
    }

    @Test
    public void theTabsShowTheInboxAndTheProfileAndTheCameraOpensTheRecorder() {
        HomeActivity home = openFromSplash();

        home.binding.bottomNavigation.setSelectedItemId(R.id.navigation_inbox);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotifFragment);
        home.binding.bottomNavigation.setSelectedItemId(R.id.navigation_profile);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyProfileFragment);

        home.binding.recordButton.performClick();
        home.binding.openCameraText.performClick();
        assertEquals(VideoEditorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
