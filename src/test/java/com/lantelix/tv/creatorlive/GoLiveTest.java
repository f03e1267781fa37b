/*
 * Runs the creator live flow. Setup opens a local ServerSocket as the stream ingest, points the
 * backend's rtmpIngest setting at it, sets a one-second timer and signs in a creator. Each test
 * relaunches home through the splash and opens CreatorLiveActivity from the record button's live
 * option. It reads results from three places: the binding's flags, the first live session JSON the
 * backend holds, and database paths under live_session and active_live_session. Closing the ingest
 * socket and reopening it on the same port simulates a lost and restored connection. The After
 * hook closes whichever socket is current.
 */
package com.lantelix.tv.creatorlive;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.SplashActivity;
import com.lantelix.tv.bottomsheet.ResumeLiveSessionSheet;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;

import server.BackendServer;

/** A creator goes live from home's creator options, the server keeps the session, and it is ended or resumed. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {
    /**
     * The current ingest socket; tests replace it after closing it, so closeIngest closes the
     * newest one.
     */
    private ServerSocket ingest;
    private BackendServer.User creator;

    @Before
    public void freshServer() throws Exception {
        backend.reset();
        // The streaming service's ingest: the stream connects here once the countdown starts.
        ingest = new ServerSocket(0);
        backend.settings.put("rtmpIngest", "rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live/");
        // A one-second timer keeps the countdown before going live short.
        backend.settings.put("maxTimerSeconds", 1);
        creator = SocialTestSupport.launchSignedIn("maya", "Maya", "Stone");
        creator.profile.put("canGoLive", true);
    }

    @After
    public void closeIngest() throws Exception {
        ingest.close();
    }

    /** The app started again: the splash reads the metadata, then home opens. */
    private HomeActivity relaunchHome() {
        // At most three launches. The first two are retried if metaDataPresent is not "y", and the
        // third is used whatever its result, so the loop always ends.
        for (int attempt = 1; ; attempt++) {
            // Blanking the flag first makes each attempt show its own metadata result rather than
            // an earlier launch's value.
            AppConstants.sharedPrefs.edit().putString("metaDataPresent", "").commit();
            ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
            waitUntil(() -> splash.peekNextStartedActivity() != null);
            Intent next = splash.getNextStartedActivity();
            // A launch whose metadata call failed (a slow machine) goes home without it: launch again.
            if (attempt < 3 && !"y".equals(AppConstants.sharedPrefs.getString("metaDataPresent", ""))) continue;
            // Home is built from the splash's own intent, so it gets whatever extras the splash
            // passed.
            return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        }
    }

    private static Object valueAt(String path) {
        // A missing path gives a null value, which the ended-session checks wait for.
        DataSnapshot snapshot = FirebaseDatabase.getInstance().getReference().child(path).get().getResult();
        return snapshot.getValue();
    }

    private JSONObject session() {
        // The backend's first live session, or null before any go-live. Tests keep the object and
        // wait on its state field as the backend changes it.
        return backend.liveSessions.isEmpty() ? null : backend.liveSessions.get(0);
    }

    private CreatorLiveActivity openCreatorLive(HomeActivity home) {
        return openCreatorLiveController(home).get();
    }

    private ActivityController<CreatorLiveActivity> openCreatorLiveController(HomeActivity home) {
        // Record opens the creator options, and liveStreamText is the live entry; the started
        // intent is checked to name CreatorLiveActivity before it is built.
        home.binding.recordButton.performClick();
        home.binding.liveStreamText.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CreatorLiveActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CreatorLiveActivity.class, started).setup();
    }

    private CreatorLiveActivity goLive(CreatorLiveActivity live) {
        live.binding.lLGoLive.performClick();
        // The live flag is awaited because it turns true after the countdown and connection, not
        // on the click.
        waitUntil(() -> Boolean.TRUE.equals(live.binding.getLive()));
        return live;
    }

    @Test
    public void theCreatorGoesLiveAndEndsTheStream() throws Exception {
        CreatorLiveActivity live = openCreatorLive(relaunchHome());
        // Before going live the screen is in preview.
        assertEquals(Boolean.TRUE, live.binding.getPreview());

        live.binding.lLGoLive.performClick();
        waitUntil(() -> Boolean.TRUE.equals(live.binding.getLive()));

        JSONObject session = session();
        String videoId = session.getString("videoId");
        // The session exists right after the click but reaches "live" asynchronously.
        waitUntil(() -> "live".equals(session.optString("state")));
        assertEquals(creator.userId, session.getString("userId"));
        assertEquals("portrait", session.getString("outputMode"));
        // Viewers find the stream in the active list and see the state the creator wrote at the countdown.
        assertNotNull(valueAt("active_live_session/sessions/" + videoId + "/video/streamStartedAt"));
        assertEquals(4L, ((Number) valueAt("live_session/" + videoId + "/state")).longValue());
        assertFalse(live.isRtmpFailedState());

        // Tapping the shade opens the menu that holds the end-stream entry.
        live.binding.vShade.performClick();
        assertEquals(Boolean.TRUE, live.binding.getMenuOpen());
        live.binding.tvEndStream.performClick();

        // The ended flag is set at once on the tap, while the server and database updates are
        // awaited.
        assertEquals(Boolean.TRUE, live.binding.getEnded());
        waitUntil(() -> "ended".equals(session.optString("state")));
        // Ending removes the active listing, so viewers no longer find the stream.
        waitUntil(() -> valueAt("active_live_session/sessions/" + videoId) == null);
        assertEquals(0L, ((Number) valueAt("live_session/" + videoId + "/state")).longValue());
    }

    @Test
    public void anUnfinishedStreamIsOfferedAtLaunchAndResumesStraightIntoLive() throws Exception {
        CreatorLiveActivity first = openCreatorLive(relaunchHome());
        first.binding.lLGoLive.performClick();
        waitUntil(() -> Boolean.TRUE.equals(first.binding.getLive()));
        first.binding.tvPauseStream.performClick();
        JSONObject session = session();
        waitUntil(() -> "paused".equals(session.optString("state")));

        HomeActivity home = relaunchHome();
        // Idles the main looper so home's check for an unfinished session can show its sheet.
        shadowOf(Looper.getMainLooper()).idle();
        ResumeLiveSessionSheet sheet = (ResumeLiveSessionSheet) home.getSupportFragmentManager().findFragmentByTag("ResumeLiveSessionSheet");
        assertNotNull(sheet);
        sheet.binding.tvResumeStream.performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        CreatorLiveActivity resumed = Robolectric.buildActivity(CreatorLiveActivity.class, started).setup().get();
        assertEquals(Boolean.TRUE, resumed.binding.getLive());
        // A resumed session skips the countdown and goes straight to live.
        assertEquals(Boolean.FALSE, resumed.binding.getCountdown());
        waitUntil(() -> "live".equals(session.optString("state")));
        assertEquals(1L, ((Number) valueAt("live_session/" + session.getString("videoId") + "/state")).longValue());
        // The resumed screen carries on with the same video id.
        assertEquals(session.getString("videoId"), resumed.getVideoId$lantelix());
    }

    @Test
    public void endingTheOfferedStreamEndsItOnTheServer() throws Exception {
        CreatorLiveActivity first = openCreatorLive(relaunchHome());
        first.binding.lLGoLive.performClick();
        waitUntil(() -> Boolean.TRUE.equals(first.binding.getLive()));
        JSONObject session = session();
        waitUntil(() -> "live".equals(session.optString("state")));

        HomeActivity home = relaunchHome();
        shadowOf(Looper.getMainLooper()).idle();
        ResumeLiveSessionSheet sheet = (ResumeLiveSessionSheet) home.getSupportFragmentManager().findFragmentByTag("ResumeLiveSessionSheet");
        sheet.binding.tvEndStream.performClick();

        waitUntil(() -> "ended".equals(session.optString("state")));
        // Drains every intent home started and checks that none opens the live screen, so ending
        // from the sheet does not resume.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(CreatorLiveActivity.class.getName()));
        }
        // Once ended, the next launch offers nothing.
        HomeActivity again = relaunchHome();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("ResumeLiveSessionSheet"));
    }

    @Test
    public void aConnectionThatFailsDuringTheCountdownShowsTheErrorAndTryAgainCountsDownAndGoesLive() throws Exception {
        // Keeps the port and closes the ingest so the countdown's connection fails; a socket on
        // the same port later makes the configured URL work again.
        int port = ingest.getLocalPort();
        ingest.close();
        CreatorLiveActivity live = openCreatorLive(relaunchHome());
        live.binding.lLGoLive.performClick();

        waitUntil(() -> Boolean.TRUE.equals(live.binding.getStreamError()));
        assertTrue(live.isRtmpFailedState());
        assertFalse(Boolean.TRUE.equals(live.binding.getLive()));
        // Only a session that was already live is marked failed (3) for viewers.
        String videoId = session().getString("videoId");
        assertEquals(4L, ((Number) valueAt("live_session/" + videoId + "/state")).longValue());

        ingest = new ServerSocket(port);
        // Try again is the error snackbar's action; tapping it runs the countdown and connection
        // again.
        View tryAgain = CreatorLiveActivity.getSnackbar(live).getView().findViewById(R.id.tvAction);
        tryAgain.performClick();
        waitUntil(() -> Boolean.TRUE.equals(live.binding.getLive()));
        assertFalse(live.isRtmpFailedState());
        assertEquals(Boolean.FALSE, live.binding.getStreamError());
    }

    @Test
    public void theLiveCreatorSeesTheViewerCountAndASessionEndedByAnAdminShowsItsMessage() throws Exception {
        CreatorLiveActivity live = goLive(openCreatorLive(relaunchHome()));
        String videoId = session().getString("videoId");
        // The viewer count written under the watch node shows up in the binding's elapsedTime
        // value, which the test waits to equal 3.
        FirebaseDatabase.getInstance().getReference().child("live_session/" + videoId + "/watch/viewerCount").setValue(3);
        waitUntil(() -> Long.valueOf(3).equals(live.binding.getElapsedTime()));

        FirebaseDatabase.getInstance().getReference().child("live_session/" + videoId + "/adminActionMessage").setValue("Ended by a moderator");
        // State 4 with an admin message does not end the stream; the screen stays live.
        FirebaseDatabase.getInstance().getReference().child("live_session/" + videoId + "/state").setValue(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, live.binding.getLive());

        // State 6 ends the session, and the stored admin message is then shown.
        FirebaseDatabase.getInstance().getReference().child("live_session/" + videoId + "/state").setValue(6);
        waitUntil(() -> Boolean.TRUE.equals(live.binding.getEnded()));
        waitUntil(() -> "Ended by a moderator".contentEquals(live.binding.tvSessionMsg.getText()));
        assertFalse(Boolean.TRUE.equals(live.binding.getLive()));
    }

    @Test
    public void aChosenPauseSurvivesLeavingTheAppAndAfterGoingBackLiveLeavingPausesAndReturningResumes() throws Exception {
        ActivityController<CreatorLiveActivity> controller = openCreatorLiveController(relaunchHome());
        CreatorLiveActivity live = goLive(controller.get());
        JSONObject session = session();
        waitUntil(() -> "live".equals(session.optString("state")));

        live.binding.tvPauseStream.performClick();
        assertEquals(Boolean.TRUE, live.binding.getPaused());
        waitUntil(() -> "paused".equals(session.optString("state")));
        // Leaves and returns while paused by choice. Idling a second and sleeping give any resume
        // request time to reach the backend before the state is checked.
        controller.pause();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals("paused", session.optString("state"));

        live.binding.tvGoBackLive.performClick();
        assertEquals(Boolean.FALSE, live.binding.getPaused());
        waitUntil(() -> "live".equals(session.optString("state")));

        // Once back live, leaving the app pauses the session and returning resumes it.
        controller.pause();
        waitUntil(() -> "paused".equals(session.optString("state")));
        controller.resume();
        waitUntil(() -> "live".equals(session.optString("state")));
    }

    @Test
    public void aLiveStreamThatLosesItsConnectionIsMarkedFailedAndRetriesOnItsOwn() throws Exception {
        CreatorLiveActivity live = goLive(openCreatorLive(relaunchHome()));
        String videoId = session().getString("videoId");
        int port = ingest.getLocalPort();
        ingest.close();

        // The camera surface goes away and comes back (the app returns from the background): the
        // stream reconnects, and the ingest is not there.
        live.surfaceDestroyed(live.binding.cameraView.getHolder());
        live.surfaceChanged(live.binding.cameraView.getHolder(), 0, 720, 1280);
        // A reconnect with no ingest sets the stream error and writes state 3, the failed mark for
        // a session that was already live.
        waitUntil(() -> Boolean.TRUE.equals(live.binding.getStreamError()));
        waitUntil(() -> Long.valueOf(3).equals(valueAt("live_session/" + videoId + "/state")));

        // Reopening the ingest on the same port lets the automatic retry connect without any tap.
        ingest = new ServerSocket(port);
        waitUntil(() -> Boolean.TRUE.equals(live.binding.getLive()) && !live.isRtmpFailedState());
        assertEquals(Boolean.FALSE, live.binding.getStreamError());
    }
}
