/*
 * Tests the full-screen video player against the in-process backend. Each test starts from a reset
 * server, a signed-in user and one other user, and seeds videos either into a profile's "videos"
 * array (post) or into the catalog. It then opens the player from a profile grid tile
 * (openFromProfileGrid) or from a link-style intent (openLinked). Taps go to the active page's
 * binding (page) or to the latest dialog (sheetRow). Each test then checks what the server
 * recorded and what the player's videoList now holds (shown). Both openers wait until the active
 * page has a binding, so page(activity).getBinding() can be used right after they return.
 */
package com.lantelix.tv.videoPlayer;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static com.lantelix.tv.videoEditor.ReactionRecordingTest.postReaction;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lantelix.tv.R;
import com.lantelix.tv.SocialTestSupport;
import com.lantelix.tv.TestClips;
import com.lantelix.tv.audioGallery.SoundPickerTest;
import com.lantelix.tv.fragment.VideoPlayerFragment;
import com.lantelix.tv.hashtag.HashTagVideosActivity;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.profile.UserProfileActivity;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivity;
import com.lantelix.tv.soundRelatedVideos.SoundRelatedVideosActivityTest;
import com.lantelix.tv.user.LoginActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.videoEditor.DuetVideoEditor;
import com.lantelix.tv.videoInteraction.VideoInteractionsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import server.BackendServer;

/** The full-screen player opened from a profile's video grid; its actions reach the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * The signed-in user, created anew before each test; its userId is what the server's likes,
     * follows and reports are compared with.
     */
    private BackendServer.User me;
    /**
     * The second user, whose videos stand for someone else's content in most tests.
     */
    private BackendServer.User ravi;

    /**
     * Runs before every test; the reset must come first so that videos, likes, reports and
     * settings from an earlier test do not leak into this one.
     */
    @Before
    public void freshServer() throws Exception {
        backend.reset();
        // One report type, id "4" titled Spam, with one sub-section "41". The report tests pick
        // reason 0 and spinner entry 1, then expect type 4 and subType 41 on the server, so
        // changing these ids breaks them.
        backend.settings.put("reporting", new JSONObject().put("footerText", "We review every report")
                .put("videoReportTypes", new JSONArray().put(new JSONObject().put("id", "4").put("title", "Spam").put("info", "")
                        .put("subSections", new JSONArray().put(new JSONObject().put("id", "41").put("text", "Ads"))))));
        // Signs in after the reset, so the signed-in user belongs to this test's server state.
        me = SocialTestSupport.launchSignedIn("maya", "Maya", "Lind");
        ravi = SocialTestSupport.otherUser("ravi", "Ravi", "Das");
    }

    /**
     * Appends a video to the owner's profile and returns that same JSONObject, so a caller can add
     * fields such as soundId or videoUrl, or later read fields the server changed, such as
     * privacyMode. The tests pass 2 for ordinary videos, and 1 for the video whose share is
     * refused.
     */
    private static JSONObject post(BackendServer.User owner, String id, int privacy) throws Exception {
        // Counts start at zero and thumbUrl is empty. The video url is built from the id, so id
        // "r1" gives baseUrl + "/media/r1.mp4".
        JSONObject video = new JSONObject().put("id", id).put("userId", owner.userId).put("privacyMode", privacy)
                .put("likeCount", 0).put("viewCount", 0).put("shareCount", 0).put("thumbUrl", "")
                .put("videoUrl", backend.baseUrl() + "/media/" + id + ".mp4").put("description", "clip " + id);
        // optJSONArray answers null on the first post for an owner; the assignment inside put both
        // stores the new array and keeps a reference to it. Append order is the grid order the
        // tests rely on: index 1 after posting r1 then r2 is r2.
        JSONArray videos = owner.profile.optJSONArray("videos");
        if (videos == null) owner.profile.put("videos", videos = new JSONArray());
        videos.put(video);
        return video;
    }

    /** Opens the user's profile, taps the grid tile at index and starts the player it asks for. */
    static VideoPlayerActivity openFromProfileGrid(BackendServer.User owner, int index) {
        // The profile screen is addressed by the owner's userId in the "link" extra.
        Intent profile = new Intent(ApplicationProvider.getApplicationContext(), UserProfileActivity.class).putExtra("link", owner.userId);
        UserProfileActivity profileActivity = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        // One-element array, so the waiting lambda can hand the found grid back out.
        RecyclerView[] grid = new RecyclerView[1];
        // Until the server's page is in, the grid holds only its loading row (view type 1).
        waitUntil(() -> (grid[0] = filledGrid(profileActivity.getWindow().getDecorView())) != null
                && grid[0].getAdapter().getItemCount() > index && grid[0].getAdapter().getItemViewType(index) == 0);
        // Measuring and laying out creates the view holders; without this,
        // findViewHolderForAdapterPosition answers null for the tile.
        grid[0].measure(0, 0);
        grid[0].layout(0, 0, 480, 800);
        // The grid ignores a tap within a second of the last (the clock starts near 0 here).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tap on the tile; the profile screen answers by starting the player.
        grid[0].findViewHolderForAdapterPosition(index).itemView.performClick();
        // Peek waits without taking the intent, so the next line takes exactly the one the tap
        // started.
        waitUntil(() -> shadowOf(profileActivity).peekNextStartedActivity() != null);
        Intent player = shadowOf(profileActivity).getNextStartedActivity();
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        // The pager's page fragment is created and bound asynchronously. Waiting for its binding
        // keeps page(activity).getBinding() from being null in the tests.
        waitUntil(() -> activity.adapter != null && activity.adapter.getActiveItem() != null
                && activity.adapter.getActiveItem().getBinding() != null);
        return activity;
    }

    /**
     * Depth-first search of the view tree for the grid with id recylerview that already has items.
     * An empty grid is skipped, so the caller keeps waiting. The first match in child order wins,
     * and null is answered when none is found.
     */
    private static RecyclerView filledGrid(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.recylerview
                && ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        // Only view groups have children to search; any other view ends this branch.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = filledGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The fragment of the page now active; its binding holds the overlay, follow, share and action
     * buttons the tests tap.
     */
    static VideoPlayerFragment page(VideoPlayerActivity activity) {
        return activity.adapter.getActiveItem();
    }

    /**
     * The item at the pager's current index in videoList. After a video is removed, this index
     * refers to the shortened list.
     */
    static HomePOJO shown(VideoPlayerActivity activity) {
        return activity.videoList.get(activity.videoPager.getCurrentItem());
    }

    /**
     * Two videos are posted so that opening tile 1 checks the player starts on the tapped video,
     * r2, and not on the first one.
     */
    @Test
    public void aTileOfAProfileOpensItsVideoAndATapLikesItOnTheServer() throws Exception {
        post(ravi, "r1", 2);
        post(ravi, "r2", 2);
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 1);

        assertEquals("r2", shown(activity).video_id);
        page(activity).getBinding().layoutOverlay.performClick();

        // The server keeps likes as video id to a set of user ids; the empty-set default covers
        // the time before any like on r2 exists.
        waitUntil(() -> backend.home.likes.getOrDefault("r2", Set.of()).contains(me.userId));
        // The server recording the like is not enough; the player's own item must also flip to
        // liked.
        waitUntil(() -> shown(activity).liked);
    }

    /** Opens the player on one video by its id, as a link does. */
    static VideoPlayerActivity openLinked(String videoId) {
        // "link" carries the video id, while "from" and "sources" mark the intent as coming from a
        // link opened at launch rather than from a grid.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VideoPlayerActivity.class)
                .putExtra("link", videoId).putExtra("from", "deeplink").putExtra("sources", "SplashActivity");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        waitUntil(() -> activity.adapter != null && activity.adapter.getActiveItem() != null
                && activity.adapter.getActiveItem().getBinding() != null);
        // The page's buttons ignore a tap within 600 ms of the last (the clock starts near 0 here).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Reads a row of whichever dialog was shown last, so it must be called right after the action
     * sheet opens and before another dialog appears.
     */
    private static View sheetRow(int id) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        return sheet.findViewById(id);
    }

    /** The follow button on a page follows its creator on the server and shows it on every page of that creator. */
    @Test
    public void followOnAPageFollowsTheCreatorOnTheServer() throws Exception {
        post(ravi, "r1", 2);
        post(ravi, "r2", 2);
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 0);

        // textMeta is the page's follow button.
        page(activity).getBinding().textMeta.performClick();

        // The server stores follows as an object keyed by the followed user's id with true as the
        // value.
        waitUntil(() -> me.profile.optJSONObject("following") != null && me.profile.optJSONObject("following").optBoolean(ravi.userId));
        // Both items share one creator, so following from page 0 must mark page 1 too, not just
        // the tapped page.
        waitUntil(() -> activity.videoList.get(0).followed && activity.videoList.get(1).followed);
    }

    /** A page opened from the creator's grid shows its video's sound, whose tap opens the sound's page listing the video. */
    @Test
    public void theSoundOfAPageOpensTheSoundsVideos() throws Exception {
        // The sound belongs to the second user and is linked to the video through soundId on the
        // next line.
        backend.catalog.addSound("s-bell", "Bell Tower", ravi.userId);
        post(ravi, "r1", 2).put("soundId", "s-bell");
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 0);
        // labelViews shows the name of the video's sound, and the next tap goes through that same
        // view.
        assertEquals("Bell Tower", page(activity).getBinding().labelViews.getText().toString());

        page(activity).getBinding().labelViews.performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sound = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundRelatedVideosActivity.class.getName(), sound.getComponent().getClassName());
        // The sound page is addressed by the sound's id, not by its name.
        assertEquals("s-bell", sound.getStringExtra("sound_id"));
        SoundRelatedVideosActivity soundPage = Robolectric.buildActivity(SoundRelatedVideosActivity.class, sound).setup().get();
        // The sound page lists exactly the one video that uses the sound.
        waitUntil(() -> SoundRelatedVideosActivityTest.ids(soundPage).equals(List.of("r1")));
    }

    /**
     * A reaction posted from the app with its own audio shows a sound named after its
     * poster, whose tap opens the sound's page listing it; a Private one's sound lists nothing.
     */
    @Test
    public void theOwnAudioOfAPostFromTheAppIsASoundThatListsIt() throws Exception {
        // The creator must be in the catalog for the video c1 that both reactions answer.
        backend.catalog.addUser(ravi.userId, "ravi", "Ravi", "Das");
        backend.catalog.addVideo("c1", ravi.userId, "", "the dance", 1);
        // The reaction's id is kept to open it by link. For the second, private one only its sound
        // id is kept, to open that sound's page directly.
        String mine = postReaction("c1", "My reaction to this dance #wow", false).getString("id");
        String hidden = postReaction("c1", "My private take #wow", true).getString("soundId");
        VideoPlayerActivity activity = openLinked(mine);
        // A reaction posted with its own audio shows the poster's user name as its sound name.
        assertEquals("maya", page(activity).getBinding().labelViews.getText().toString());

        page(activity).getBinding().labelViews.performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sound = shadowOf(activity).getNextStartedActivity();
        SoundRelatedVideosActivity soundPage = Robolectric.buildActivity(SoundRelatedVideosActivity.class, sound).setup().get();
        waitUntil(() -> SoundRelatedVideosActivityTest.ids(soundPage).equals(List.of(mine)));
        // Its owner is the poster, whose tap opens their profile: home's profile tab, as it is mine.
        assertEquals("Maya Lind", ((TextView) soundPage.findViewById(R.id.tv_user_name)).getText().toString());
        // Home is built before the tap so there is a live home screen whose profile tab can be
        // selected.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        soundPage.findViewById(R.id.rl_user_info).performClick();
        waitUntil(() -> home.binding.bottomNavigation.getSelectedItemId() == R.id.navigation_profile);
        // The private reaction's sound page is opened directly, since no listing can reach it.
        SoundRelatedVideosActivity hiddenPage = Robolectric.buildActivity(SoundRelatedVideosActivity.class,
                new Intent().putExtra("sound_id", hidden).putExtra("sources", "player")).setup().get();
        // Waiting for the sound name first means the page has loaded, so the empty list that
        // follows is the server's answer and not a page still loading.
        waitUntil(() -> "maya".equals(((TextView) hiddenPage.findViewById(R.id.tv_sound_name)).getText().toString()));
        assertEquals(List.of(), SoundRelatedVideosActivityTest.ids(hiddenPage));
    }

    /** Taps the page's share button; the share sheet once it shows. */
    private static VideoInteractionsFragment openShareSheet(VideoPlayerActivity activity) {
        // linearContainer is the page's share button.
        page(activity).getBinding().linearContainer.performClick();
        VideoInteractionsFragment[] sheet = new VideoInteractionsFragment[1];
        // The sheet is a fragment added after the tap. It is taken only once its view exists, so
        // the caller's findViewById works.
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof VideoInteractionsFragment && fragment.getView() != null) sheet[0] = (VideoInteractionsFragment) fragment;
            }
            return sheet[0] != null;
        });
        return sheet[0];
    }

    /** "share link" asks the server for the link and hands its text and url to the share intent. */
    @Test
    public void shareLinkSendsTheServersTextAndLink() throws Exception {
        post(ravi, "r1", 2);
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 0);

        openShareSheet(activity).getView().findViewById(R.id.share_link_layout).performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The expected text is the server's share line, a newline, then baseUrl + "/video/r1" for
        // the video's id.
        assertEquals("Watch this on Lantelix\n" + backend.baseUrl() + "/video/r1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Duet on the share sheet downloads the page's video and opens the duet recorder on that file. */
    @Test
    public void duetFromTheShareSheetOpensTheRecorderOnTheDownloadedVideo() throws Exception {
        // A real mp4 is written to the cache and its bytes kept, so the downloaded copy can be
        // compared byte for byte.
        byte[] clip = Files.readAllBytes(TestClips.mp4(new File(ApplicationProvider.getApplicationContext().getCacheDir(), "r1.mp4"), 20).toPath());
        // Serving the clip through the picker test's file server replaces the default media url
        // with one that actually answers with these bytes.
        post(ravi, "r1", 2).put("videoUrl", SoundPickerTest.serve("r1.mp4", clip));
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 0);
        // All four permissions are granted before the tap, so the test runs with access already
        // given.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        openShareSheet(activity).getView().findViewById(R.id.duet_layout).performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent duet = shadowOf(activity).getNextStartedActivity();
        assertEquals(DuetVideoEditor.class.getName(), duet.getComponent().getClassName());
        // Equal bytes show that the file named by "video_url" is a complete copy of the served
        // clip.
        assertArrayEquals(clip, Files.readAllBytes(new File(duet.getStringExtra("video_url")).toPath()));
    }

    /** A reason and sub-reason reported from the action sheet reach the server, and the video leaves the list. */
    @Test
    public void reportFromTheActionSheetReachesTheServerAndDropsTheVideo() throws Exception {
        post(ravi, "r1", 2);
        post(ravi, "r2", 2);
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 1);

        // containerTop opens the page's action sheet.
        page(activity).getBinding().containerTop.performClick();
        sheetRow(R.id.ll_report).performClick();
        Dialog reportDialog = ShadowDialog.getLatestDialog();
        RecyclerView reasons = reportDialog.findViewById(R.id.rv_report_actions);
        // The reason list must be laid out before a holder can be found for position 0.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rd_report_title).performClick();
        // Picking the reason changes its row, so the list is laid out again and the spinner is
        // read from the fresh holder.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        ((Spinner) reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_sub_action)).setSelection(1);
        waitUntil(() -> "41".equals(activity.reportAdapter.getSelectedSubOption()));
        reportDialog.findViewById(R.id.btn_report).performClick();
        // Report asks for a confirmation, and its positive button sends the report.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> backend.home.reports.size() == 1);
        JSONObject report = backend.home.reports.get(0);
        assertEquals("r2", report.getString("videoId"));
        assertEquals(4, report.getInt("type"));
        assertEquals(41, report.getInt("subType"));
        assertEquals(me.userId, report.getString("by"));
        // After sending, a second alert answers the result; dismissing it is what removes the
        // video from the list, so the test waits for it to show.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only r1 is left once the reported r2 is dropped.
        waitUntil(() -> activity.videoList.size() == 1);
        assertEquals("r1", activity.videoList.get(0).video_id);
    }

    /** My own video made private from the action sheet is private on the server and kept so in the list. */
    @Test
    public void ownVideoMadePrivateOnTheServer() throws Exception {
        // The returned object is the one the server stores, so its privacyMode shows the server's
        // change directly.
        JSONObject mine = post(me, "m1", 2);
        VideoPlayerActivity activity = openFromProfileGrid(me, 0);

        page(activity).getBinding().containerTop.performClick();
        sheetRow(R.id.ll_private).performClick();
        // tv_delete is the confirming button of the dialog that follows the sheet row; the delete
        // test uses the same id.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();

        // Privacy 0 is what the server writes when a video is made private here.
        waitUntil(() -> mine.optInt("privacyMode") == 0);
        waitUntil(() -> activity.videoList.get(0).privacyMode == 0);
    }

    /** Deleting my own video takes it off the server; the screen that opened the player hears "updated". */
    @Test
    public void ownVideoDeletedOnTheServer() throws Exception {
        post(me, "m1", 2);
        post(me, "m2", 2);
        VideoPlayerActivity activity = openFromProfileGrid(me, 0);

        page(activity).getBinding().containerTop.performClick();
        sheetRow(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();

        // The server removes m1 from the profile's array and m2 remains.
        waitUntil(() -> me.profile.optJSONArray("videos").length() == 1);
        assertEquals("m2", me.profile.getJSONArray("videos").getJSONObject(0).getString("id"));
        waitUntil(() -> activity.videoList.size() == 1);
        // Backing out finishes the player with a result; its "updated" flag tells the opener that
        // the list changed.
        activity.onBackPressed();
        waitUntil(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("updated", false));
    }

    /** A video's deep-link call to action opens the screen its link names. */
    @Test
    public void deepLinkCallToActionOpensTheHashtagPage() throws Exception {
        backend.catalog.addUser(ravi.userId, "ravi", "Ravi", "Das");
        // A call to action of type deeplink whose url names the hashtag screen with id dance.
        backend.catalog.addVideo("c1", ravi.userId, "", "try it", 1)
                .put("cta", new JSONObject().put("type", "deeplink").put("url", "lantelix://hashtag?id=dance"));
        VideoPlayerActivity activity = openLinked("c1");

        // The description text is where the call to action is tapped.
        page(activity).getBinding().textDescription.performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HashTagVideosActivity.class.getName(), next.getComponent().getClassName());
        // The link's id value dance reaches the hashtag screen prefixed with "#".
        assertEquals("#dance", next.getStringExtra("tag"));
    }

    /** The action sheet offers privacy and delete on my own videos and report on everyone else's. */
    @Test
    public void actionSheetOffersManageRowsOnlyOnOwnVideos() throws Exception {
        post(me, "m1", 2);
        post(ravi, "r1", 2);
        VideoPlayerActivity mine = openFromProfileGrid(me, 0);
        page(mine).getBinding().containerTop.performClick();
        assertEquals(View.VISIBLE, sheetRow(R.id.ll_delete).getVisibility());
        assertEquals(View.VISIBLE, sheetRow(R.id.ll_private).getVisibility());
        assertEquals(View.GONE, sheetRow(R.id.ll_report).getVisibility());

        // A second player is opened after the first. sheetRow reads the latest dialog, so these
        // checks apply to the sheet for the other user's video.
        VideoPlayerActivity theirs = openFromProfileGrid(ravi, 0);
        page(theirs).getBinding().containerTop.performClick();
        assertEquals(View.GONE, sheetRow(R.id.ll_delete).getVisibility());
        assertEquals(View.GONE, sheetRow(R.id.ll_private).getVisibility());
        assertEquals(View.VISIBLE, sheetRow(R.id.ll_report).getVisibility());
    }

    /** A guest's like and follow open the login screen and reach nothing on the server. */
    @Test
    public void guestLikeAndFollowAskForLoginFirst() throws Exception {
        post(ravi, "r1", 2);
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 0);
        // Sign-in is switched off only after the player is open, so the profile and player load as
        // the signed-in user and only the taps run as a guest.
        AppConstants.sharedPrefs.edit().putBoolean(AppConstants.isLoggedInKey, false).commit();

        page(activity).getBinding().layoutOverlay.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The follow tap is checked after the like tap, each against its own started login screen.
        page(activity).getBinding().textMeta.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Neither tap reached the server, and the local item stays unliked.
        assertTrue(backend.home.likes.getOrDefault("r1", Set.of()).isEmpty());
        assertEquals(null, me.profile.optJSONObject("following"));
        assertFalse(activity.videoList.get(0).liked);
    }

    /** A guest's report asks for login first; once the login succeeds, the report dialog opens. */
    @Test
    public void guestReportOpensTheReportDialogAfterLogin() throws Exception {
        post(ravi, "r1", 2);
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 0);
        AppConstants.sharedPrefs.edit().putBoolean(AppConstants.isLoggedInKey, false).commit();

        page(activity).getBinding().containerTop.performClick();
        sheetRow(R.id.ll_report).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login signs the user in and reports success to the player.
        AppConstants.sharedPrefs.edit().putBoolean(AppConstants.isLoggedInKey, true).commit();
        // A successful login result is what makes the player go on to open the report dialog.
        shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, new Intent());

        // The report dialog is the latest dialog and holds the reason list.
        Dialog reportDialog = ShadowDialog.getLatestDialog();
        assertTrue(reportDialog.isShowing());
        assertNotNull(reportDialog.findViewById(R.id.rv_report_actions));
    }

    /** A follow the server refuses leaves the page unfollowed. */
    @Test
    public void refusedFollowLeavesThePageUnfollowed() throws Exception {
        // A separate user and video are added to the catalog only, with no profile entry, and the
        // video is opened by link.
        backend.catalog.addUser("u9", "gone", "Gone", "User");
        backend.catalog.addVideo("g1", "u9", "", "orphan", 1);
        VideoPlayerActivity activity = openLinked("g1");

        page(activity).getBinding().textMeta.performClick();

        // The server records each call as its path followed by a space and more; this waits until
        // the follow call was made.
        waitUntil(() -> backend.calls.stream().anyMatch(call -> call.startsWith("/users/follow ")));
        // Half a second of wall time gives the refusal time to reach the page before its state is
        // checked.
        long until = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertFalse(activity.videoList.get(0).followed);
    }

    /** Sharing someone else's video that is not public is refused on the page, with no call for a link. */
    @Test
    public void shareIsRestrictedForAnotherUsersNonPublicVideo() throws Exception {
        // Privacy 1 on the other user's video makes share a refused action.
        post(ravi, "f1", 1);
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 0);

        page(activity).getBinding().linearContainer.performClick();

        // The refusal is a toast, and no share sheet fragment is ever added.
        assertEquals("Share is restricted", ShadowToast.getTextOfLatestToast());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof VideoInteractionsFragment);
        }
    }

    /** Reporting the only video of the list leaves nothing to show: the player goes home. */
    @Test
    public void reportingTheLastVideoGoesHome() throws Exception {
        // With a single video, removing it after the report leaves the list empty.
        post(ravi, "r1", 2);
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 0);

        page(activity).getBinding().containerTop.performClick();
        sheetRow(R.id.ll_report).performClick();
        Dialog reportDialog = ShadowDialog.getLatestDialog();
        RecyclerView reasons = reportDialog.findViewById(R.id.rv_report_actions);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rd_report_title).performClick();
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        ((Spinner) reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_sub_action)).setSelection(1);
        waitUntil(() -> "41".equals(activity.reportAdapter.getSelectedSubOption()));
        reportDialog.findViewById(R.id.btn_report).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.home.reports.size() == 1);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The player finishes itself and starts home, with the "logout" extra set to true.
        waitUntil(activity::isFinishing);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("logout", false));
    }

    /** My own picture on a page closes the player and shows Home's profile tab. */
    @Test
    public void ownPictureOnAPageOpensHomesProfileTab() throws Exception {
        // Home must exist before the tap so the player can select its profile tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        post(me, "m1", 2);
        VideoPlayerActivity activity = openFromProfileGrid(me, 0);

        // avatarOne is the creator's picture on the page, and here that creator is the signed-in
        // user.
        page(activity).getBinding().avatarOne.performClick();

        waitUntil(activity::isFinishing);
        assertEquals(R.id.navigation_profile, home.binding.bottomNavigation.getSelectedItemId());
    }

    /** A guest who backs out of the login that duet asked for gets no duet: nothing more opens. */
    @Test
    public void guestWhoBacksOutOfTheDuetLoginGetsNoDuet() throws Exception {
        post(ravi, "r1", 2);
        VideoPlayerActivity activity = openFromProfileGrid(ravi, 0);
        // Sign-in is cleared after opening, so only the duet tap runs as a guest.
        AppConstants.sharedPrefs.edit().putBoolean(AppConstants.isLoggedInKey, false).commit();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        openShareSheet(activity).getView().findViewById(R.id.duet_layout).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login is cancelled, not completed.
        shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_CANCELED, new Intent());
        // Idling the main looper runs anything the cancelled result queued, so a late duet start
        // would show up in the check below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
