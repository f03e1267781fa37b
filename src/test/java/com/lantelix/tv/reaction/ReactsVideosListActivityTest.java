/*
 * Opens a video's reactions page the way a user does, from the reaction icon of a deep-linked
 * player. The catalog has five reactions pointing at o1 and one pointing at another video.
 * ReactsVideosListActivity keeps every loaded reaction in videoList, and in visibleVideos only
 * those after the three header tiles. Tests also post reactions and a recording through the app
 * with helpers from ReactionRecordingTest. They then check that the new items, creator names and
 * counts show on the page, and that a Private reaction does not.
 */
package com.lantelix.tv.reaction;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.videoEditor.ReactionRecordingTest.postReaction;
import static com.lantelix.tv.videoEditor.ReactionRecordingTest.postRecording;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.StartedApp;
import com.lantelix.tv.fragment.VideoPlayerFragment;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.videoPlayer.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The reactions page of a video, opened from the player's reaction icon, shows the server's
 * reactions to it (three tiles, then the grid) and their count.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactsVideosListActivityTest {

    @Before
    public void catalog() throws Exception {
        backend.reset();
        backend.catalog.addUser("u1", "maker", "Ann", "Lee");
        backend.catalog.addUser("u2", "fan", "Bo", "Kim");
        // o1 is the original whose reactions are checked; x1 exists only so that r9 reacts to
        // something else and must stay off o1's list.
        backend.catalog.addVideo("o1", "u1", "", "the challenge", 1);
        backend.catalog.addVideo("x1", "u2", "", "something else", 1);
        for (int i = 1; i <= 5; i++) {
            // originalVideoId ties each reaction to the video it answers.
            backend.catalog.addVideo("r" + i, "u2", "", "my take", 1).put("originalVideoId", "o1");
        }
        backend.catalog.addVideo("r9", "u2", "", "other reaction", 1).put("originalVideoId", "x1");
        StartedApp.launch();
    }

    @Test
    public void theReactionIconListsTheReactionsToTheVideoWithTheirCount() {
        ReactsVideosListActivity page = openReactions("o1");

        // videoList fills asynchronously; once all five are in, they must come in the order they
        // were added.
        waitUntil(() -> page.videoList != null && page.videoList.size() == 5);
        assertEquals(List.of("r1", "r2", "r3", "r4", "r5"), ids(page.videoList));
        // With five reactions, the header takes r1 to r3 and the grid holds the remaining two.
        assertEquals("the first three are the header tiles", List.of("r4", "r5"), ids(page.visibleVideos));
        String summary = ((TextView) page.findViewById(R.id.alltxt)).getText().toString();
        // Only the tail of the summary is pinned down; the text before the bullet is not checked.
        assertTrue(summary, summary.endsWith(" • 5 Reactions"));
    }

    /** A reaction posted from the app is among the video's reactions with its creator's name, and counted; a Private one is not. */
    @Test
    public void aReactionPostedFromTheAppIsListedAndCountedUnlessPrivate() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        // Posted as maya; the public reaction's id is kept so it can be found in the list.
        String mine = postReaction("o1", "My reaction to this dance #wow", false).getString("id");
        postReaction("o1", "My private take #wow", true);

        ReactsVideosListActivity page = openReactions("o1");

        // Six is the five catalog reactions plus the public one; the private reaction is not
        // counted.
        waitUntil(() -> page.videoList != null && page.videoList.size() == 6);
        // The app's reaction comes after the catalog's reactions, so it is the grid's third item.
        assertEquals(List.of("r4", "r5", mine), ids(page.visibleVideos));
        assertEquals("maya", page.visibleVideos.get(2).username);
        String summary = ((TextView) page.findViewById(R.id.alltxt)).getText().toString();
        assertTrue(summary, summary.endsWith(" • 6 Reactions"));
    }

    /** A video posted from the app with Reaction allowed has its reactions page, under its creator's name, listing a reaction posted to it. */
    @Test
    public void aPostWithReactionsAllowedHasItsReactionsPage() throws Exception {
        SocialTestSupport.launchSignedIn("tia_m", "Tia", "Moss");
        // The two reaction view ids are handed to the helper so the post allows reactions, and the
        // returned id is that of the new video.
        String posted = postRecording(new Intent().putExtra("sources", "HomeActivity"), "Try my dance #wow",
                R.id.ll_toggle_reactions, R.id.ll_reactions).getString("id");
        String reaction = postReaction(posted, "Me too", false).getString("id");

        ReactsVideosListActivity page = openReactions(posted);

        waitUntil(() -> page.videoList != null && page.videoList.size() == 1);
        assertEquals(reaction, page.videoList.get(0).video_id);
        // The header names the original video's creator by full name; the text is trimmed before
        // comparing.
        assertEquals("Tia Moss", ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString().trim());
        // No toast may have been shown while the page opened.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the player on the video, as a link does, and its reaction icon's page. */
    private static ReactsVideosListActivity openReactions(String videoId) {
        Intent link = new Intent(ApplicationProvider.getApplicationContext(), VideoPlayerActivity.class)
                .putExtra("link", videoId).putExtra("from", "deeplink").putExtra("sources", "SplashActivity");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, link).setup().get();
        // A one-slot array lets the lambda store the fragment, because locals a lambda captures
        // must be effectively final.
        VideoPlayerFragment[] shown = new VideoPlayerFragment[1];
        waitUntil(() -> {
            for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
                // Only a fragment whose binding exists has its views, including the one tapped
                // below.
                if (fragment instanceof VideoPlayerFragment && ((VideoPlayerFragment) fragment).getBinding() != null) shown[0] = (VideoPlayerFragment) fragment;
            }
            return shown[0] != null;
        });
        // The page's buttons ignore a tap within 600 ms of the last (the clock starts near 0 here).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping containerChannel must start ReactsVideosListActivity; that started intent, with
        // whatever extras the player adds, is reused to build the page.
        shown[0].getBinding().containerChannel.performClick();
        // Polling with peek leaves the intent queued for the read below.
        waitUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent start = shadowOf(player).getNextStartedActivity();
        assertEquals(ReactsVideosListActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(ReactsVideosListActivity.class, start).setup().get();
    }

    private static List<String> ids(List<HomePOJO> videos) {
        List<String> ids = new ArrayList<>();
        for (HomePOJO video : videos) {
            ids.add(video.video_id);
        }
        return ids;
    }
}
