/*
 * Robolectric tests of the hashtag page against the shared test backend. Before each test, the
 * backend is reset and seeded with one user and three videos, and the app is started. Each test
 * then builds HashTagVideosActivity with a "tag" extra and polls with waitUntil until the page's
 * videos list has been filled from the server. After that it checks the listed videos, the paging
 * while scrolling, a tap that opens the player, and the "use this hashtag" button.
 */
package com.lantelix.tv.hashtag;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.videoEditor.ReactionRecordingTest.postReaction;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.utilities.AppConstants;

import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The hashtag page lists the server's videos that carry the tag, and a tap opens the player on them. */
@RunWith(RobolectricTestRunner.class)
public class HashTagVideosActivityTest {

    @Before
    public void catalog() throws Exception {
        // Resetting first keeps users, videos and calls from earlier tests out of the lists and
        // counts checked here.
        backend.reset();
        backend.catalog.addUser("u1", "dancer", "Ann", "Lee");
        // v1 and v3 carry the tag as "#dance" and "#Dance", and v2 carries another tag. The first
        // test expects exactly v1 and v3, so the page's match must ignore letter case.
        backend.catalog.addVideo("v1", "u1", "", "first steps #dance", 1);
        backend.catalog.addVideo("v2", "u1", "", "#cooking at home", 1);
        backend.catalog.addVideo("v3", "u1", "", "#Dance again", 2);
        StartedApp.launch();
    }

    @Test
    public void listsTheTaggedVideosAndOpensThePlayerOnTheTappedOne() {
        Intent start = new Intent().putExtra("tag", "#dance").putExtra("sources", "search");
        HashTagVideosActivity page = Robolectric.buildActivity(HashTagVideosActivity.class, start).setup().get();

        // The list fills asynchronously from the server, so the test waits for both tagged videos
        // before it checks their order.
        waitUntil(() -> page.videos.size() == 2);
        assertEquals("v1", page.videos.get(0).video_id);
        assertEquals("v3", page.videos.get(1).video_id);
        // The username is not part of the video record. It comes from user u1, so the page is
        // expected to join each video with its creator.
        assertEquals("dancer", page.videos.get(0).username);

        RecyclerView grid = page.recyclerView;
        // RecyclerView only creates view holders once it is measured and laid out. Without this
        // step, findViewHolderForAdapterPosition below would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals("com.lantelix.tv.videoPlayer.VideoPlayerActivity", player.getComponent().getClassName());
        // The position extra is 1, the index of the tapped cell, so the player opens on v3 within
        // the page's own list.
        assertEquals(1, player.getIntExtra("position", -1));
    }

    /** A reaction posted from the app with "#wow" in its caption is on the #wow page; a Private one is not. */
    @Test
    public void aPostFromTheAppIsOnItsHashtagsPageUnlessPrivate() throws Exception {
        SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        // The caption carries "#wow". The false flag posts this reaction publicly, and the second
        // call below posts one with the same tag as private.
        String mine = postReaction("v1", "My reaction to this dance #wow", false).getString("id");
        postReaction("v1", "My private take #wow", true);

        HashTagVideosActivity page = Robolectric.buildActivity(HashTagVideosActivity.class, new Intent().putExtra("tag", "#wow")).setup().get();

        // The test waits for any result and then requires exactly one, so the private reaction
        // must never be added.
        waitUntil(() -> !page.videos.isEmpty());
        assertEquals(1, page.videos.size());
        assertEquals(mine, page.videos.get(0).video_id);
        assertEquals("maya", page.videos.get(0).username);
    }

    /** Past the first page the grid asks for the next one with the server's lastKey, and no video shows twice. */
    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce() throws Exception {
        // This adds 14 videos (p10 to p23) with the tag. Together with v1 and v3, the tag is on 16
        // videos in all.
        for (int i = 10; i < 24; i++) {
            backend.catalog.addVideo("p" + i, "u1", "", "more #dance", 1);
        }
        HashTagVideosActivity page = Robolectric.buildActivity(HashTagVideosActivity.class,
                new Intent().putExtra("tag", "#dance")).setup().get();
        // The first page holds 12 of the 16 videos.
        waitUntil(() -> page.videos.size() == 12);

        page.recyclerView.measure(0, 0);
        page.recyclerView.layout(0, 0, 480, 800);
        // A one-pixel scroll after layout fires the grid's scroll handling, which asks for the
        // next page.
        page.recyclerView.scrollBy(0, 1);
        // 16 is the first 12 plus the remaining 4. The list must also hold no null entry, so the
        // wait only ends once every slot holds a real video.
        waitUntil(() -> page.videos.size() == 16 && !page.videos.contains(null));
        Set<String> ids = new HashSet<>();
        for (com.lantelix.tv.home.HomePOJO video : page.videos) {
            ids.add(video.video_id);
        }
        // A second request for the same page would add repeated ids, so 16 distinct ids shows that
        // the next page was loaded only once.
        assertEquals(16, ids.size());
    }

    /** "Use this hashtag": a guest is sent to log in; a signed-in user goes to the recorder with the tag kept for the upload. */
    @Test
    public void useHashtagAsksAGuestToLogInAndTakesAUserToTheRecorder() {
        // The permissions are granted up front, so the signed-in tap below goes straight to the
        // recorder instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        HashTagVideosActivity page = Robolectric.buildActivity(HashTagVideosActivity.class,
                new Intent().putExtra("tag", "#dance")).setup().get();

        page.findViewById(R.id.tv_use_hashtag).performClick();
        // No logged-in flag is set yet, so the tap counts as a guest's and leads to login.
        assertEquals("com.lantelix.tv.user.LoginActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // commit() writes the flag synchronously, so the second tap sees a signed-in user.
        AppConstants.sharedPrefs.edit().putBoolean(AppConstants.loggedInKey, true).commit();
        page.findViewById(R.id.tv_use_hashtag).performClick();
        assertEquals("com.lantelix.tv.videoEditor.VideoEditorActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The tag is kept as the session key, which is where the upload takes it from.
        assertEquals("#dance", AppConstants.getSessionKey());
    }
}
