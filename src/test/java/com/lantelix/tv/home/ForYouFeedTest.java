/*
 * Tests of the For-You feed in home, run against the backend. Each test starts the app as it
 * really starts: the splash runs, and home is built from the intent the splash starts. The test
 * waits until the feed adapter holds the expected number of videos and then acts on a video's
 * ForYouVideoFragment page. The helpers openHome, shownPage, opened and me share the home and
 * homeController fields, so openHome must run first. The tests cover the order of videos, likes,
 * playback while home is paused and resumed, the links on a page, follows, sharing, the duet
 * permission flow, the call to action and sounds.
 */
package com.lantelix.tv.home;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lantelix.tv.CategoryRelatedVideos.CategoryRelatedVideosActivity;
import com.lantelix.tv.DuetVideosListActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.fragment.ForYouVideoFragment;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.profile.UserProfileActivity;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivityTest;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/** The home tab shows the For-You feed of the videos the server holds, and a like reaches the server and shows. */
@RunWith(RobolectricTestRunner.class)
public class ForYouFeedTest {

    @Before
    public void freshServer() {
        backend.reset();
    }

    @Test
    public void theHomeTabListsTheServersVideosAndALikeIsKeptByTheServerAndShown() throws Exception {
        JSONObject creator = new JSONObject().put("userId", "u-creator").put("username", "creator");
        // createdAt sets the order, newest first. v-private is the newest, but its privacyMode of
        // 0 must keep it out of the feed.
        backend.home.addVideo("v-old", creator).put("createdAt", 1000L);
        backend.home.addVideo("v-new", creator).put("createdAt", 2000L);
        backend.home.addVideo("v-private", creator).put("createdAt", 3000L).put("privacyMode", 0);

        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        Intent intent = splash.getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        AllVideoFragment tab = (AllVideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waiting for exactly 2 items shows that the private video was left out.
        waitUntil(() -> tab.showAllFragment != null && tab.showAllFragment.forYouAdapter != null
                && tab.showAllFragment.forYouAdapter.getItemCount() == 2);

        ShowAllVideoFragment feed = tab.showAllFragment;
        assertEquals("v-new", feed.forYouAdapter.getVideos().get(0).video_id);
        assertEquals("v-old", feed.forYouAdapter.getVideos().get(1).video_id);
        assertEquals("creator", feed.forYouAdapter.getVideos().get(0).username);
        // currentVideo2 is the feed's current video, which should be the first and newest one.
        assertEquals("v-new", feed.currentVideo2.video_id);

        waitUntil(() -> page(home, "v-new") != null && page(home, "v-new").binding != null);
        ForYouVideoFragment first = page(home, "v-new");
        // The test expects this tap on the overlay to like the video.
        first.binding.layoutOverlay.performClick();

        waitUntil(() -> first.getVideoModel().liked);
        assertEquals("1", first.getVideoModel().like_count);
        // The server's like set for v-new must contain the id of the only server user, who is the
        // app's user.
        assertTrue(backend.home.likes.get("v-new").contains(backend.users.values().iterator().next().userId));
    }

    private HomeActivity home;
    /**
     * The controller is kept so that a test can pause and resume home.
     */
    private ActivityController<HomeActivity> homeController;

    /** Home as the app starts it, once its For-You feed holds count videos. */
    private void openHome(int count) {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        // Home is built from the intent the splash starts, as in a real start.
        homeController = Robolectric.buildActivity(HomeActivity.class, splash.getNextStartedActivity()).setup();
        home = homeController.get();
        AllVideoFragment tab = (AllVideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil(() -> tab.showAllFragment != null && tab.showAllFragment.forYouAdapter != null
                && tab.showAllFragment.forYouAdapter.getItemCount() == count);
    }

    /** The bound page of a video; its buttons take a tap a second after the last. */
    private ForYouVideoFragment shownPage(String videoId) {
        waitUntil(() -> page(home, videoId) != null && page(home, videoId).binding != null);
        // Advancing the main looper by a second lets the page accept the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page(home, videoId);
    }

    /** The screen that the last tap opened. */
    private Intent opened() {
        // peek waits without consuming the intent, and get then removes it, so each call returns
        // the screen opened after the previous call.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    private static BackendServer.User me() {
        // Looks up the server user by the token the app saved at sign-in.
        return backend.userForToken(AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
    }

    /** Home from the splash plays the feed's current page, stops it while paused and plays it again on resuming. */
    @Test
    public void theCurrentPagePlaysWhileHomeIsInFront() throws Exception {
        JSONObject creator = new JSONObject().put("userId", "u-creator").put("username", "creator");
        backend.home.addVideo("fy-lake", creator).put("createdAt", 2000L);
        backend.home.addVideo("fy-bike", creator).put("createdAt", 1000L);
        openHome(2);
        ForYouVideoFragment page = shownPage("fy-lake");
        waitUntil(() -> page.binding.playerView.getPlayer() != null && page.binding.playerView.getPlayer().getPlayWhenReady());

        homeController.pause();
        // Pausing stops playback at once, so this check needs no wait.
        assertFalse(page.binding.playerView.getPlayer().getPlayWhenReady());
        homeController.resume();
        // Resuming may restart playback asynchronously, so the test waits for playWhenReady.
        waitUntil(() -> page.binding.playerView.getPlayer().getPlayWhenReady());
    }

    /** On a page, the creator's picture, a hashtag, the category label and the duets open their screens. */
    @Test
    public void thePagesCreatorHashtagCategoryAndDuetsOpenTheirScreens() throws Exception {
        BackendServer.User ravi = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        backend.settings.put("categories", new JSONArray().put(new JSONObject().put("id", 7).put("name", "Dance")));
        // The description holds one hashtag and categoryId 7 points at "Dance". The reaction
        // fields are set on this video, whose page the test expects to show the duets container.
        backend.home.addVideo("v-dance", new JSONObject().put("userId", ravi.userId).put("username", "ravi"))
                .put("description", "Jump #dance").put("categoryId", 7).put("reaction", 1).put("reactionCount", 2);
        openHome(1);
        ForYouVideoFragment page = shownPage("v-dance");

        page.binding.avatarOne.performClick();
        assertEquals(UserProfileActivity.class.getName(), opened().getComponent().getClassName());

        Spanned description = (Spanned) page.binding.linkableDescription.getText();
        // A performClick on the TextView does not reach its spans, so the test calls onClick on
        // the first ClickableSpan directly. That span is the only hashtag, #dance.
        description.getSpans(0, description.length(), ClickableSpan.class)[0].onClick(page.binding.linkableDescription);
        Intent hashtag = opened();
        assertEquals(HashTagVideosActivity.class.getName(), hashtag.getComponent().getClassName());
        // The tag extra keeps its leading "#".
        assertEquals("#dance", hashtag.getStringExtra("tag"));

        assertEquals(View.VISIBLE, page.binding.textSubtitle.getVisibility());
        assertEquals("Dance", page.binding.textSubtitle.getText().toString());
        page.binding.textSubtitle.performClick();
        Intent category = opened();
        assertEquals(CategoryRelatedVideosActivity.class.getName(), category.getComponent().getClassName());
        // The default of 0 would show that the category_id extra is missing.
        assertEquals(7, category.getIntExtra("category_id", 0));

        // The looper is advanced again before the next tap, since the page's buttons take a tap
        // only a second after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, page.binding.containerChannel.getVisibility());
        page.binding.containerChannel.performClick();
        Intent duets = opened();
        assertEquals(DuetVideosListActivity.class.getName(), duets.getComponent().getClassName());
        assertEquals("v-dance", duets.getStringExtra("video_id"));
    }

    /** The follow button of a creator's page follows them on the server and leaves the page, also in the feed loaded again; the other creator's stays. */
    @Test
    public void aFollowFromAPageIsKeptByTheServerAndShown() throws Exception {
        BackendServer.User ravi = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
        BackendServer.User maya = SocialTestSupport.otherUser("maya", "Maya", "Stone");
        // Ravi's video is newer, so it is the page shown first.
        backend.home.addVideo("v-ravi", new JSONObject().put("userId", ravi.userId).put("username", "ravi")).put("createdAt", 2000L);
        backend.home.addVideo("v-maya", new JSONObject().put("userId", maya.userId).put("username", "maya")).put("createdAt", 1000L);
        openHome(2);
        ForYouVideoFragment page = shownPage("v-ravi");
        // textMeta is the follow button, and it is visible while the creator is not followed.
        assertEquals(View.VISIBLE, page.binding.textMeta.getVisibility());

        page.binding.textMeta.performClick();

        // The model's followed flag is set once the follow has gone through.
        waitUntil(() -> page.getVideoModel().followed);
        assertTrue(me().profile.getJSONObject("following").getBoolean(ravi.userId));
        // The server profile gains ravi only, while maya's creator stays unfollowed.
        assertFalse(me().profile.getJSONObject("following").has(maya.userId));
        assertEquals(View.GONE, page.binding.textMeta.getVisibility());
        // A second openHome builds a fresh home that reloads the feed from the server. The hidden
        // button therefore shows that the followed state comes from the server.
        openHome(2);
        assertEquals(View.GONE, shownPage("v-ravi").binding.textMeta.getVisibility());
    }

    /** Share on a page offers the server's link in the share sheet, and "share link" sends it. */
    @Test
    public void shareOffersTheServersLink() throws Exception {
        backend.home.addVideo("v-shared", new JSONObject().put("userId", "u-creator").put("username", "creator"));
        openHome(1);

        // The test expects this tap to open the bottom sheet tagged "Share".
        shownPage("v-shared").binding.linearContainer.performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("Share") != null
                && home.getSupportFragmentManager().findFragmentByTag("Share").getView() != null);
        home.getSupportFragmentManager().findFragmentByTag("Share").getView().findViewById(R.id.share_link_layout).performClick();

        Intent share = opened();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is a fixed lead line followed by the server's /video/<id> link.
        assertEquals("Watch this on Lantelix\n" + backend.baseUrl() + "/video/v-shared", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Duet on the share sheet with its permissions refused for good asks once and leaves the one settings dialog open. */
    @Test
    public void duetWithPermissionsRefusedForGoodAsksOnlyOnce() throws Exception {
        backend.home.addVideo("v-duet", new JSONObject().put("userId", "u-creator").put("username", "creator"));
        openHome(1);
        shownPage("v-duet").binding.linearContainer.performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("Share") != null
                && home.getSupportFragmentManager().findFragmentByTag("Share").getView() != null);

        home.getSupportFragmentManager().findFragmentByTag("Share").getView().findViewById(R.id.duet_layout).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Every requested permission is answered with PERMISSION_DENIED by calling
        // onRequestPermissionsResult directly.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        // Idling the looper runs whatever the denial posted, such as showing the settings dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // The same request object means the denial did not trigger a second permission request.
        assertSame(request, shadowOf(home).getLastRequestedPermission());
        // Exactly one androidx AlertDialog may be showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof AlertDialog && dialog.isShowing()).count());
    }

    /** A page's deep-link call to action opens the screen that its link names. */
    @Test
    public void theCallToActionOpensItsTarget() throws Exception {
        // The call to action is a deeplink whose query names the user to open.
        backend.home.addVideo("v-cta", new JSONObject().put("userId", "u-creator").put("username", "creator"))
                .put("cta", new JSONObject().put("text", "Meet Maya").put("type", "deeplink").put("url", "exampleapp://profile?userId=u-maya"));
        openHome(1);
        ForYouVideoFragment page = shownPage("v-cta");
        assertEquals("Meet Maya", page.binding.textDescription.getText().toString());

        page.binding.textDescription.performClick();

        Intent profile = opened();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The userId from the link's query arrives as the "link" extra.
        assertEquals("u-maya", profile.getStringExtra("link"));
    }

    /** A page shows its video's sound, whose tap opens the sound's page listing the video; a video without a sound shows none. */
    @Test
    public void aPagesSoundOpensTheSoundsVideos() throws Exception {
        backend.catalog.addSound("s-bell", "Bell Tower", "u-creator");
        JSONObject creator = new JSONObject().put("userId", "u-creator").put("username", "creator");
        backend.home.addVideo("v-plain", creator).put("createdAt", 2000L);
        backend.home.addVideo("v-bell", creator).put("createdAt", 1000L).put("soundId", "s-bell");
        openHome(2);
        // v-plain has no soundId, so its sound label is hidden.
        assertEquals(View.GONE, shownPage("v-plain").binding.labelViews.getVisibility());

        AllVideoFragment tab = (AllVideoFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Page 1 is v-bell, the older video.
        tab.showAllFragment.viewPager.setCurrentItem(1);
        ForYouVideoFragment page = shownPage("v-bell");
        assertEquals(View.VISIBLE, page.binding.labelViews.getVisibility());
        assertEquals("Bell Tower", page.binding.labelViews.getText().toString());
        page.binding.labelViews.performClick();

        Intent sound = opened();
        assertEquals(SoundRelatedVideosActivity.class.getName(), sound.getComponent().getClassName());
        assertEquals("s-bell", sound.getStringExtra("sound_id"));
        SoundRelatedVideosActivity soundPage = Robolectric.buildActivity(SoundRelatedVideosActivity.class, sound).setup().get();
        // The sound page, built from the opened intent, must list exactly v-bell and not v-plain.
        waitUntil(() -> SoundRelatedVideosActivityTest.ids(soundPage).equals(List.of("v-bell")));
    }

    /**
     * Returns the ForYouVideoFragment for this video id, or null while it is not attached. Callers
     * poll it.
     */
    private static ForYouVideoFragment page(HomeActivity home, String videoId) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForYouVideoFragment && videoId.equals(((ForYouVideoFragment) fragment).getVideoModel().video_id)) {
                return (ForYouVideoFragment) fragment;
            }
        }
        return null;
    }
}
