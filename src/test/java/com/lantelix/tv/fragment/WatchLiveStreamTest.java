/*
 * Robolectric tests for watching a live stream, with the app running against a local test backend
 * and Firebase. The setup resets the backend, deletes the listed active sessions, fixes the device
 * id and signs the viewer in. The creator then starts a stream over HTTP with /live/start and
 * /live/go, and home is launched from the splash's start intent. Each test opens the stream's
 * LiveStreamFragment, either through home's ActiveLiveSessions view model or through search's Live
 * Stream tab. It then writes to Realtime Database under live_session/<videoId>, to Firestore under
 * videos/<videoId>, or back to the backend, and polls the page's fields for the result. findPage,
 * openTheStream, liveTab and openFirstRow share the home, videoId and channelId fields that setup
 * fills.
 */
package com.lantelix.tv.fragment;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.bottomsheet.VideoCommentsSheet;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.search.ActiveLiveFragment;
import com.lantelix.tv.search.SearchFragment;
import com.lantelix.tv.viewmodel.ActiveLiveSessions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/** A viewer opens a live stream from the active sessions and sees its viewer count, likes, comments and end. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveStreamTest {
    /**
     * Signed in on the app; also used for the stream the viewer starts and for the Firebase
     * sign-in.
     */
    private BackendServer.User viewer;
    private BackendServer.User creator;
    /**
     * Firebase paths of the stream are keyed by this id, as returned by /live/start.
     */
    private String videoId;
    /**
     * Needed by /live/go and /live/end to name the stream.
     */
    private String channelId;
    private HomeActivity home;

    @Before
    public void aCreatorIsLive() throws Exception {
        backend.reset();
        // The streams of the class's earlier tests are no longer listed.
        FirebaseDatabase.getInstance().getReference().child("active_live_session").setValue(null);
        // This id is the key under which the device's watch and like entries are checked below, as
        // "viewer-device".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "viewer-device");
        viewer = SocialTestSupport.launchSignedIn("lee", "Lee", "Park");
        creator = SocialTestSupport.otherUser("maya", "Maya", "Stone");
        // A stream is started and then sent live in two calls; the response of the first holds
        // both ids.
        JSONObject started = post("/live/start", new JSONObject().put("outputMode", "portrait"));
        channelId = started.getString("channelId");
        videoId = started.getString("videoId");
        post("/live/go", new JSONObject().put("channelId", channelId));
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The splash starts home only after its own work completes; peek waits without consuming
        // the intent, which the next line then takes.
        waitUntil(() -> splash.peekNextStartedActivity() != null);
        home = Robolectric.buildActivity(HomeActivity.class, splash.getNextStartedActivity()).setup().get();
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        return post(creator, path, body);
    }

    /**
     * getInputStream throws on an error status, so a refused call fails the test instead of
     * returning a body.
     */
    private static JSONObject post(BackendServer.User user, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + user.token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Depth-first through nested fragment managers; only a resumed page counts, so a page that
     * exists but isn't resumed isn't taken as the one on screen.
     */
    private static LiveStreamFragment findPage(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof LiveStreamFragment && fragment.isResumed()) return (LiveStreamFragment) fragment;
            LiveStreamFragment nested = findPage(fragment.getChildFragmentManager());
            if (nested != null) return nested;
        }
        return null;
    }

    /** The stream as the active-sessions list holds it, opened on home as a tap on it does. */
    private LiveStreamFragment openTheStream() {
        // Scoped to home, so this is the same view model instance home uses.
        ActiveLiveSessions sessions = new ViewModelProvider(home).get(ActiveLiveSessions.class);
        // Asks for the current sessions; the wait below polls until at least one has loaded.
        sessions.getCurrentLive();
        waitUntil(() -> sessions.getLiveSize() > 0);
        HomePOJO live = null;
        // The list may hold other streams; only the entry with this test's videoId is opened.
        for (HomePOJO listed : sessions.liveVideoList()) {
            if (videoId.equals(listed.video_id)) live = listed;
        }
        assertNotNull(live);
        home.openHomeWithVideo(live);
        LiveStreamFragment[] page = new LiveStreamFragment[1];
        // A one-slot array lets the lambda keep what it found; the page is ready only once its
        // databaseRef is set.
        waitUntil(() -> (page[0] = findPage(home.getSupportFragmentManager())) != null && page[0].databaseRef != null);
        return page[0];
    }

    @Test
    public void theViewerSeesTheViewerCountLikesAndCommentsOfTheStream() throws Exception {
        LiveStreamFragment page = openTheStream();
        assertEquals(videoId, page.video.video_id);

        // The viewer is counted: this device is watching and the user is among the viewers.
        waitUntil(() -> FirebaseDatabase.getInstance().getReference()
                .child("live_session/" + videoId + "/watch/devices/viewer-device/startedAt").get().getResult().exists());
        String viewerId = com.lantelix.tv.utilities.AppConstants.currentUserId;
        // The viewer must also be recorded in the stream's Firestore viewers collection, under the
        // current user id.
        waitUntil(() -> FirebaseFirestore.getInstance().collection("videos/" + videoId + "/viewers").document(viewerId).get().getResult().exists());

        // The count is written straight to Realtime Database; the page must copy it into
        // video.liveViews.
        FirebaseDatabase.getInstance().getReference().child("live_session/" + videoId + "/watch/viewerCount").setValue(7);
        waitUntil(() -> page.video.liveViews == 7);

        Map<String, Object> like = new HashMap<>();
        like.put("likedAt", 1L);
        // Another device's like entry, which the page should answer with the heart animation.
        FirebaseDatabase.getInstance().getReference().child("live_session/" + videoId + "/like/devices/another-device").setValue(like);
        // The heart plays (and hides again when it ends).
        waitUntil(() -> page.binding.animStar.getProgress() > 0f);

        Map<String, Object> comment = new HashMap<>();
        comment.put("text", "Hello from the stream");
        comment.put("commentedById", creator.userId);
        comment.put("firstname", "Maya");
        comment.put("postedAt", System.currentTimeMillis());
        // A Firestore comment doc; the page's listener must add it to both its comments list and
        // adapter.
        FirebaseFirestore.getInstance().collection("videos/" + videoId + "/comments").document("c1").set(comment);
        waitUntil(() -> page.comments.size() == 1);
        assertEquals("Hello from the stream", page.comments.get(0).getComment());
        assertEquals(1, page.commentsAdapter.getItemCount());

        // The creator ends the stream: the page sees it ended.
        post("/live/end", new JSONObject().put("channelId", channelId));
        waitUntil(() -> Boolean.TRUE.equals(page.video.streamEnded));
        // After the end the page has a refresh pending while still holding the ended stream's
        // data.
        assertTrue(page.isRefreshPending);
        assertNotNull(page.video);
    }

    private static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    @Test
    public void pausesLikesCountsAndCommentsFollowTheirRules() throws Exception {
        LiveStreamFragment page = openTheStream();
        String session = "live_session/" + videoId;

        // Paused (2) and preparing (4) show the pause cover; playing (1) takes it off again.
        write(session + "/state", 2);
        waitUntil(() -> Boolean.TRUE.equals(page.video.isLivePaused));
        // The paused state alone must not also mark the stream as preparing.
        assertEquals(Boolean.FALSE, page.video.isLivePreparing);
        write(session + "/state", 4);
        waitUntil(() -> Boolean.TRUE.equals(page.video.isLivePreparing));
        write(session + "/state", 1);
        waitUntil(() -> Boolean.FALSE.equals(page.video.isLivePaused));
        // Going back to playing must not be read as an end.
        assertEquals(Boolean.FALSE, page.video.streamEnded);

        // A count that isn't a whole number keeps the last one.
        write(session + "/watch/viewerCount", 5);
        waitUntil(() -> page.video.liveViews == 5);
        // Written as a string, not a number, so the page has to reject it.
        write(session + "/watch/viewerCount", "12.5");
        // Running the main looper's pending work gives the listener its chance before the count is
        // checked unchanged.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(5, page.video.liveViews);

        // This device's own like plays no heart; another device's does.
        Map<String, Object> like = new HashMap<>();
        like.put("likedAt", 1L);
        // Keyed by this device's own id, set in the setup.
        write(session + "/like/devices/viewer-device", like);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A delta of 0 makes this an exact check: the heart did not start at all.
        assertEquals(0f, page.binding.animStar.getProgress(), 0f);
        write(session + "/like/devices/another-device", like);
        waitUntil(() -> page.binding.animStar.getProgress() > 0f);

        // Two comments make "more comments" show; a deleted one leaves the list.
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> comment = new HashMap<>();
            comment.put("text", "comment " + i);
            comment.put("commentedById", creator.userId);
            // Distinct postedAt values of 1000 and 2000 give the two comments a fixed order.
            comment.put("postedAt", 1000L * i);
            FirebaseFirestore.getInstance().collection("videos/" + videoId + "/comments").document("c" + i).set(comment);
        }
        waitUntil(() -> page.comments.size() == 2);
        assertEquals(Boolean.TRUE, page.video.hasMoreComments);
        // With c2 gone, only "comment 1" must remain and the "more comments" flag must clear.
        FirebaseFirestore.getInstance().collection("videos/" + videoId + "/comments").document("c2").delete();
        waitUntil(() -> page.comments.size() == 1);
        assertEquals("comment 1", page.comments.get(0).getComment());
        assertEquals(Boolean.FALSE, page.video.hasMoreComments);
    }

    /** Search's Live Stream tab lists the active stream that the home screen loaded; a tap opens it on home. */
    @Test
    public void theSearchLiveTabListsTheActiveStreamAndATapOpensIt() {
        // The tab must list exactly one stream, and that stream is the creator's.
        ActiveLiveFragment tab = liveTab(1);
        assertEquals(videoId, tab.liveAdapter.getAllItems().get(0).video_id);

        LiveStreamFragment page = openFirstRow(tab);
        assertEquals(videoId, page.video.video_id);
    }

    /** With only the viewer's own stream live at launch, a stream that starts later shows in search's Live Stream tab. */
    @Test
    public void aStreamStartedAfterALaunchWithOnlyTheViewersOwnStreamLiveIsListed() throws Exception {
        // Ending the creator's stream leaves the viewer's own stream as the only live one at
        // launch.
        post("/live/end", new JSONObject().put("channelId", channelId));
        JSONObject own = post(viewer, "/live/start", new JSONObject().put("outputMode", "portrait"));
        post(viewer, "/live/go", new JSONObject().put("channelId", own.getString("channelId")));
        // A fresh home launched with only the viewer's stream live; the wait is for its sessions
        // to have loaded.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ActiveLiveSessions sessions = new ViewModelProvider(home).get(ActiveLiveSessions.class);
        waitUntil(() -> sessions.registerActiveLiveSessions().getValue() != null);

        JSONObject later = post("/live/start", new JSONObject().put("outputMode", "portrait"));
        post("/live/go", new JSONObject().put("channelId", later.getString("channelId")));
        // A count of exactly 1 means the viewer's own stream is left out and the later stream is
        // picked up after launch.
        ActiveLiveFragment tab = liveTab(1);
        assertEquals(later.getString("videoId"), tab.liveAdapter.getAllItems().get(0).video_id);
    }

    /** Search's Live Stream tab, once it lists count streams. */
    private ActiveLiveFragment liveTab(int count) {
        home.binding.bottomNavigation.setSelectedItemId(R.id.navigation_search);
        // Idling the main looper runs the pending fragment change, so the search fragment is
        // present in the next line.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((TabLayout) search.getView().findViewById(R.id.search_tabs)).getTabAt(1).select();
        ActiveLiveFragment[] tab = new ActiveLiveFragment[1];
        // The tab's fragment may be created after the select, so each poll searches the child
        // fragments again.
        waitUntil(() -> {
            for (Fragment fragment : search.getChildFragmentManager().getFragments()) {
                if (fragment instanceof ActiveLiveFragment && fragment.getView() != null) tab[0] = (ActiveLiveFragment) fragment;
            }
            return tab[0] != null && tab[0].liveAdapter.getItemCount() == count;
        });
        return tab[0];
    }

    /** A tap on the tab's first stream: its page on home, once it watches the stream. */
    private LiveStreamFragment openFirstRow(ActiveLiveFragment tab) {
        RecyclerView grid = tab.binding.rvActiveLive;
        // A fixed width of 480 and up to 4000 in height gives the grid room to lay out and bind
        // row 0; without layout, findViewHolderForAdapterPosition(0) would be null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 480, 4000);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootLayout).performClick();
        LiveStreamFragment[] page = new LiveStreamFragment[1];
        waitUntil(() -> (page[0] = findPage(home.getSupportFragmentManager())) != null && page[0].databaseRef != null);
        return page[0];
    }

    /**
     * On a stream opened from the Live list of two, the viewer's like and typed comment reach
     * the stream, and when it ends the page moves on to the other stream.
     */
    @Test
    public void theViewersLikeAndCommentReachTheStreamAndItsEndMovesOnToTheOther() throws Exception {
        BackendServer.User second = SocialTestSupport.otherUser("noor", "Noor", "Ali");
        JSONObject secondStream = post(second, "/live/start", new JSONObject().put("outputMode", "portrait"));
        post(second, "/live/go", new JSONObject().put("channelId", secondStream.getString("channelId")));
        ActiveLiveSessions sessions = new ViewModelProvider(home).get(ActiveLiveSessions.class);
        // Both streams must be in the view model before the tab is opened with a count of 2.
        waitUntil(() -> sessions.getLiveSize() == 2);
        LiveStreamFragment page = openFirstRow(liveTab(2));
        String opened = page.video.video_id;
        // The list order is not relied on; whichever stream opened, the other one is recorded as
        // where the page should move.
        boolean first = opened.equals(videoId);
        String other = first ? secondStream.getString("videoId") : videoId;

        page.binding.iconLike.performClick();
        waitUntil(() -> FirebaseDatabase.getInstance().getReference()
                .child("live_session/" + opened + "/like/devices/viewer-device").get().getResult().exists());

        // The login that signed the viewer in signs them in to Firebase too.
        FirebaseAuth.getInstance().signInWithCustomToken(viewer.token);
        // The note opens the comments sheet under the tag "Comments"; typing is possible only once
        // its dialog exists.
        page.binding.textNote.performClick();
        VideoCommentsSheet[] sheet = new VideoCommentsSheet[1];
        waitUntil(() -> (sheet[0] = (VideoCommentsSheet) page.getChildFragmentManager().findFragmentByTag("Comments")) != null
                && sheet[0].getDialog() != null);
        sheet[0].getBottomSheetCommentsBinding().etComment.setText("Hello from the couch");
        sheet[0].getBottomSheetCommentsBinding().ivSend.performClick();
        waitUntil(() -> page.comments.size() == 1);
        assertEquals("Hello from the couch", page.comments.get(0).getComment());
        // A fresh query is waited on until complete before getResult is read; the one stored
        // comment must be the typed text.
        Task<QuerySnapshot> stored = FirebaseFirestore.getInstance().collection("videos/" + opened + "/comments").get();
        waitUntil(stored::isComplete);
        assertEquals("Hello from the couch", stored.getResult().getDocuments().get(0).getString("text"));

        // The opened stream is ended by its own owner with its own channel id.
        post(first ? creator : second, "/live/end", new JSONObject().put("channelId", first ? channelId : secondStream.getString("channelId")));
        // Once its stream ends, the resumed page must be the other stream.
        waitUntil(() -> findPage(home.getSupportFragmentManager()) != null && other.equals(findPage(home.getSupportFragmentManager()).video.video_id));
    }
}
