/*
 * Tests of the Following tab in home. openFollowingTab starts the app through the splash and then
 * identifies the app's own server user as the one added during start. It writes that user's
 * "following" map on the server and only then taps the tab, so the feed request sees the map. The
 * tests share the fields me, home and feed, which only openFollowingTab sets. dancer() seeds a
 * trending creator in category 7, and suggestionCards() moves to the last pager page, which hosts
 * the UsersToFollow list. follows() reads the server profile to check a follow.
 */
package com.lantelix.tv.home;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.fragment.FollowingVideoFragment;
import com.lantelix.tv.fragment.UsersToFollow;
import com.lantelix.tv.homePages.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** The Following tab of home shows the followed creators' videos, then creators to follow; a follow is kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class FollowingFeedTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    /**
     * me, home and feed stay null until openFollowingTab has run.
     */
    private BackendServer.User me;
    private HomeActivity home;
    private ShowAllVideoFragment feed;

    /** Starts the app as it starts (splash, then home) as a user who follows these users, and opens the Following tab. */
    private void openFollowingTab(BackendServer.User... followed) throws Exception {
        // This snapshots the user ids that exist before launch, so the user the app creates is the
        // one missing from it.
        Set<String> others = new HashSet<>(backend.users.keySet());
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        Intent intent = splash.getNextStartedActivity();
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        for (BackendServer.User user : backend.users.values()) {
            if (!others.contains(user.userId)) me = user;
        }
        JSONObject following = new JSONObject();
        for (BackendServer.User user : followed) following.put(user.userId, true);
        // The map is written after home starts but before the tab is tapped. Writing it after the
        // tap would let the Following request run without it.
        me.profile.put("following", following);

        AllVideoFragment tab = (AllVideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The test waits for the feed's view, because the tabFollowing button lives in it.
        waitUntil(() -> tab.showAllFragment != null && tab.showAllFragment.getView() != null);
        feed = tab.showAllFragment;
        feed.getView().findViewById(R.id.tabFollowing).performClick();
    }

    /** A creator in category 7 ("Dance") of the metadata, with one video. */
    private static BackendServer.User dancer() throws Exception {
        BackendServer.User suggested = SocialTestSupport.otherUser("dancer", "Dana", "Dancer");
        backend.home.addVideo("v-dance", new JSONObject().put("userId", suggested.userId).put("username", "dancer"));
        // Category 7 lists the dancer as its only trending user, and that list is what the
        // suggestion page shows.
        backend.settings.put("categories", new JSONArray().put(new JSONObject().put("id", 7).put("name", "Dance")
                .put("trendingUsers", new JSONArray().put(suggested.userId))));
        return suggested;
    }

    /** The suggestions page's card list, once it shows the creators of its interest. */
    private RecyclerView suggestionCards() {
        // The suggestions page is the last item of followingPager. Passing false jumps to it
        // without a smooth scroll.
        feed.followingPager.setCurrentItem(feed.followingAdapter.getItemCount() - 1, false);
        // The test waits until the fragment is found, its adapter is set, and exactly the one
        // trending user has loaded.
        waitUntil(() -> suggestions(home) != null && suggestions(home).getAdapter() != null && suggestions(home).getUsers().size() == 1);
        RecyclerView list = suggestions(home).getBinding().rvTrendingUser;
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private boolean follows(BackendServer.User user) {
        // A missing map counts as no follows, and optBoolean returns false for an id that is not
        // in the map.
        JSONObject following = me.profile.optJSONObject("following");
        return following != null && following.optBoolean(user.userId);
    }

    @Test
    public void theFollowingTabShowsTheFollowedCreatorsVideosAndFollowsASuggestedCreator() throws Exception {
        BackendServer.User followed = SocialTestSupport.otherUser("maker", "Mia", "Maker");
        BackendServer.User stranger = SocialTestSupport.otherUser("stranger", "Sam", "Stranger");
        backend.home.addVideo("v-followed", new JSONObject().put("userId", followed.userId).put("username", "maker"));
        backend.home.addVideo("v-stranger", new JSONObject().put("userId", stranger.userId).put("username", "stranger"));
        BackendServer.User suggested = dancer();

        openFollowingTab(followed);

        // The count of 2 is the followed creator's one video plus the suggestions page. The
        // stranger's video is not included.
        waitUntil(() -> feed.followingAdapter.getItemCount() == 2);
        assertEquals("v-followed", feed.followingVideos.get(0).video_id);
        assertEquals("maker", feed.followingVideos.get(0).username);
        // mode 1 marks the suggestions entry, and suggestions() also finds that page by this mode.
        assertEquals(1, feed.followingVideos.get(1).mode);

        RecyclerView cards = suggestionCards();
        // The server must record a watch_video event with the followingfeed context for the
        // followed video.
        waitUntil(() -> backend.events.stream().anyMatch(event -> event.optString("name").equals("watch_video")
                && event.optString("context").equals("followingfeed")
                && event.optJSONObject("attributes").optString("video_id").equals("v-followed")));
        assertEquals("dancer", suggestions(home).getUsers().get(0).getUsername());
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.followText).performClick();

        waitUntil(() -> follows(suggested));
        // Only the tapped creator is followed.
        assertFalse(follows(stranger));
    }

    @Test
    public void aFollowedSuggestionIsUnfollowedFromItsCardAndOfflineNothingIsSent() throws Exception {
        BackendServer.User suggested = dancer();
        openFollowingTab(suggested);
        waitUntil(() -> feed.followingAdapter.getItemCount() == 2);
        // Because the dancer is already followed, the dancer's video is the first page of the
        // feed.
        assertEquals("v-dance", feed.followingVideos.get(0).video_id);

        RecyclerView cards = suggestionCards();
        // The card shows the followed state that the server profile already holds.
        assertEquals(Boolean.TRUE, suggestions(home).getUsers().get(0).getFollowed());
        // On a followed card, the followers text is the control that unfollows.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.followersText).performClick();
        waitUntil(() -> !follows(suggested));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The follow calls made so far are counted before the offline tap, so the comparison below
        // only sees new calls.
        long followCalls = backend.calls.stream().filter(call -> call.startsWith("/users/follow ")).count();
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.followText).performClick();
        waitUntil(() -> "Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        // The test waits one real second, so a follow request sent late would already show in
        // backend.calls.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertFalse(follows(suggested));
        assertEquals(followCalls, backend.calls.stream().filter(call -> call.startsWith("/users/follow ")).count());
    }

    /**
     * Returns the UsersToFollow child of the mode-1 FollowingVideoFragment. It returns null until
     * both fragments are attached.
     */
    private static UsersToFollow suggestions(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FollowingVideoFragment && ((FollowingVideoFragment) fragment).getVideoModel().mode == 1) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    if (child instanceof UsersToFollow) return (UsersToFollow) child;
                }
            }
        }
        return null;
    }
}
