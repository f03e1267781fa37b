/*
 * Robolectric test that the owner row on a sound page switches an already open home screen to its
 * profile tab when the sound belongs to the signed-in user. Setup signs in as maya and seeds the
 * catalog with her user, a sound s1 she owns and a video v1 that uses it. HomeActivity is built
 * before the sound page, so there is a home whose tab can change.
 */
package com.lantelix.tv.homePages;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The sound owner's picture on a sound page: my own sound shows Home's profile tab instead of a profile screen. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileFromPagesTest {
    /**
     * The signed-in user; its userId ties the seeded sound and video to the current session.
     */
    private BackendServer.User me;

    @Before
    public void freshServer() throws Exception {
        backend.reset();
        me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        backend.catalog.addUser(me.userId, "maya", "Maya", "Lind");
        backend.catalog.addSound("s1", "My Song", me.userId);
        backend.catalog.addVideo("v1", me.userId, "s1", "beach", 1);
    }

    @Test
    public void ownSoundsOwnerOpensHomesProfileTab() {
        // Home must exist before the click, because the test watches its bottom navigation change.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SoundRelatedVideosActivity page = Robolectric.buildActivity(SoundRelatedVideosActivity.class,
                new Intent().putExtra("sound_id", "s1").putExtra("sources", "player")).setup().get();
        // The sound name comes from the server, so the test waits for it before clicking the owner
        // row.
        waitUntil(() -> "My Song".equals(((TextView) page.findViewById(R.id.tv_sound_name)).getText().toString()));

        page.findViewById(R.id.rl_user_info).performClick();

        waitUntil(() -> home.binding.bottomNavigation.getSelectedItemId() == R.id.navigation_profile);
        // Neither a started activity nor a back-stack entry on the page: the click only changes
        // home's selected tab.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(0, page.getSupportFragmentManager().getBackStackEntryCount());
    }
}
