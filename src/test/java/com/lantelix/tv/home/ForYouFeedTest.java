package com.lantelix.tv.home;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lantelix.tv.R;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.fragment.ForYouVideoFragment;
import com.lantelix.tv.homePages.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J11: the home tab shows the For-You feed of the videos the server holds, and a like reaches the server and shows. */
@RunWith(RobolectricTestRunner.class)
public class ForYouFeedTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    @Test
    public void theHomeTabListsTheServersVideosAndALikeIsKeptByTheServerAndShown() throws Exception {
        JSONObject creator = new JSONObject().put("userId", "u-creator").put("username", "creator");
        backend.home.addVideo("v-old", creator).put("createdAt", 1000L);
        backend.home.addVideo("v-new", creator).put("createdAt", 2000L);
        backend.home.addVideo("v-private", creator).put("createdAt", 3000L).put("privacyMode", 0);

        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        Intent intent = splash.getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        AllVideoFragment tab = (AllVideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil(() -> tab.showAllFragment != null && tab.showAllFragment.forYouAdapter != null
                && tab.showAllFragment.forYouAdapter.getItemCount() == 2);

        ShowAllVideoFragment feed = tab.showAllFragment;
        assertEquals("v-new", feed.forYouAdapter.getVideos().get(0).video_id);
        assertEquals("v-old", feed.forYouAdapter.getVideos().get(1).video_id);
        assertEquals("creator", feed.forYouAdapter.getVideos().get(0).username);
        assertEquals("v-new", feed.currentVideo2.video_id);

        waitUntil(() -> page(home, "v-new") != null && page(home, "v-new").binding != null);
        ForYouVideoFragment first = page(home, "v-new");
        first.binding.layoutOverlay.performClick();

        waitUntil(() -> first.getVideoModel().liked);
        assertEquals("1", first.getVideoModel().like_count);
        assertTrue(backend.home.likes.get("v-new").contains(backend.users.values().iterator().next().userId));
    }

    private static ForYouVideoFragment page(HomeActivity home, String videoId) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForYouVideoFragment && videoId.equals(((ForYouVideoFragment) fragment).getVideoModel().video_id)) {
                return (ForYouVideoFragment) fragment;
            }
        }
        return null;
    }
}
